package net.sourceforge.jtds.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.h2.tools.Server;
import org.junit.Test;

public class DriverTest {

	/** A jTDS URL as 008 besdbparser builds it reaches H2, and so does a jdbc:h2 sqlURL. */
	@Test
	public void jtdsURLReachesH2() throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		File baseDir = Files.createTempDirectory("h2").toFile();
		Server server = Server.createTcpServer("-tcpPort", "" + port, "-baseDir", baseDir.getPath(), "-ifNotExists").start();
		try {
			// Hibernate and C3P0 load the fixed driver class by name
			Class.forName("net.sourceforge.jtds.jdbc.Driver");
			String url = "jdbc:jtds:sqlserver://localhost:" + port + "/BES;progName=BNator;loginTimeout=180;socketTimeout=600";
			assertTrue(DriverManager.getDriver(url) instanceof Driver);
			try (Connection connection = DriverManager.getConnection(url, "sa", "sa")) {
				Statement statement = connection.createStatement();
				statement.execute("RUNSCRIPT FROM 'classpath:/stubs/sqlserver/bes.sql'");
				statement.execute("INSERT INTO sysfiles VALUES (16, 'C:\\data\\BES.mdf')");
				assertTrue(connection.getMetaData().getTables(null, null, "GroupConfig", null).next());
				ResultSet resultSet = statement.executeQuery("SELECT * FROM MDSConfig");
				assertEquals("MachineName", resultSet.getMetaData().getColumnName(25));
				resultSet = statement.executeQuery("SELECT (size * 8) AS filesize, filename FROM sysfiles");
				assertTrue(resultSet.next());
				assertEquals(128, resultSet.getLong(1));
				// T-SQL's day as dd-mm-yyyy, as HostService reads the years of its statistics
				resultSet = statement.executeQuery("SELECT SUBSTRING(CONVERT(varchar(10), DATE '2010-12-24', 105), 7, 20) AS Expr1");
				assertTrue(resultSet.next());
				assertEquals("2010", resultSet.getString(1));
			}
			assertTrue(new File(baseDir, "BES.mv.db").exists());
			DriverManager.getConnection("jdbc:h2:tcp://localhost:" + port + "/BNator;IGNORE_UNKNOWN_SETTINGS=TRUE;progName=BNator", "sa", "sa").close();
		} finally {
			server.stop();
		}
	}
}
