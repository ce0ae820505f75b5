package de.cyranix;

import com.drarivel.serviceregistry.ServiceRegistry;

import de.cyranix.services.LicenseAndUpdateService;
import de.cyranix.services.impl.registry.ServiceRegistryFactory;
import de.cyranix.utils.UpdateDatabaseSchema;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;

import org.h2.tools.RunScript;
import org.h2.tools.Server;

/**
 * The monitor's database for the tests: H2 in SQL Server mode, the stand-in for SQL Server,
 * reached through the sqlURL setting, with the schema the installer creates (install/bnator.sql,
 * then UpdateDatabaseSchema).
 */
public class TestDatabase {

	/** the driver class the programs name (ServiceRegistryFactory, the installer's DatabaseTask) */
	public static final String DRIVER = "net.sourceforge.jtds.jdbc.Driver";

	private static Server server;

	private static ServiceRegistry registry;

	/**
	 * BNator.properties-style settings for the database of the given name (empty on first use) on
	 * the SQL Server stand-in: H2 as stubs/h2/start.sh runs it, a TCP server on this machine,
	 * started here once per JVM on a free port with its databases in a temporary folder, reached
	 * through a jTDS URL in the sqlURL setting as an installation reaches SQL Server (the stand-in
	 * driver under jTDS's class name hands it to H2).
	 */
	public static synchronized Properties settings(String name) {
		if (server == null) {
			try {
				server = Server.createTcpServer("-tcpPort", "0", "-ifNotExists", "-baseDir",
						Files.createTempDirectory("h2").toString()).start();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		Properties settings = new Properties();
		settings.setProperty("sqlURL", "jdbc:jtds:sqlserver://localhost:" + server.getPort() + "/" + name);
		settings.setProperty("sqlUser", "sa");
		settings.setProperty("sqlPass", "sa");
		// the SQL Server functions start.sh gives the monitor's database (the path from the module
		// folder, which surefire names in basedir: the tests of bnator-monitor run in another folder)
		try {
			Connection connection = DriverManager.getConnection(settings.getProperty("sqlURL"), "sa", "sa");
			RunScript.execute(connection, new FileReader(new File(System.getProperty("basedir", "."), "../stubs/h2/sqlserver.sql")));
			connection.close();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return settings;
	}

	/**
	 * Creates the schema as a new installation does (CreateDatabaseSchemaTask with
	 * UpdateDatabaseSchema).
	 */
	public static void create(Properties settings) {
		new UpdateDatabaseSchema(DRIVER, settings, new InstallScript()).run();
	}

	/**
	 * The registry of the programs on the database "bnator", created and built once per JVM
	 * (LicenseAndUpdateService may be initialised only once).
	 */
	public static synchronized ServiceRegistry registry() {
		if (registry == null) {
			Properties settings = settings("bnator");
			create(settings);
			LicenseAndUpdateService.initialize();
			registry = new ServiceRegistryFactory().buildServiceRegistry(settings);
		}
		return registry;
	}

	/**
	 * What CreateDatabaseSchemaTask does with the connection: runs the class-path resource
	 * install/bnator.sql (UTF-16, batches ended by lines holding only GO) and inserts the version
	 * and the first user.
	 */
	public static class InstallScript implements InvocationHandler {
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			Statement statement = ((Connection) args[0]).createStatement();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					TestDatabase.class.getResourceAsStream("/install/bnator.sql"), "UTF-16"));
			StringBuilder command = new StringBuilder();
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				if (line.trim().equals("GO")) {
					statement.execute(command.toString().trim());
					command.setLength(0);
				} else if (line.length() > 0) {
					command.append(' ').append(line.trim());
				}
			}
			reader.close();
			statement.execute("INSERT INTO config ([MyValue], [Name]) VALUES ('2.1', 'DBVersion')");
			statement.execute("INSERT INTO users ([Name], [Email], [Password], [Admin]) VALUES ('admin', '', '17C7bBQgKJY=', 1)");
			statement.close();
			return null;
		}
	}
}
