/*
 * Builds a fresh database schema as the handler given to runDatabaseUpdate. invoke takes a
 * Connection as its first argument and runs each GO-separated batch from the bundled bnator.sql
 * script, logging each batch after it runs. It then inserts the DBVersion config row and an admin
 * user row. The finally blocks close the reader and stream and always reach the statement close.
 */
package install.tasks.db;

import install.InstallLogger;
import install.Installer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Properties;

public class CreateDatabaseSchemaTask extends DatabaseTask implements InvocationHandler {	
	public CreateDatabaseSchemaTask(Properties settings) {
		super(settings);
	}

	public String getTaskMessage() {
		return "creating database schema";
	}
	
	public void run() {
		runDatabaseUpdate(this);
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		// args[0]: Local Connection Object.
		Connection connection = (Connection)args[0];
		Statement statement = connection.createStatement();
		InputStream inputStream = null;
		BufferedReader bnatorReader = null;
		try {
		// read the sql commands from bnator.sql
		inputStream = Installer.class.getResourceAsStream("bnator.sql");
		bnatorReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-16"));
		StringBuffer actualCommand = new StringBuffer(); 
		String line = null;
		// Non-empty lines are trimmed and joined with single spaces until a line that trims to GO.
		// For example, "CREATE TABLE t (", "Id int)", "GO" runs "CREATE TABLE t ( Id int)". Text
		// after the last GO is never executed.
		while ((line = bnatorReader.readLine()) != null) {
			if (line.length() > 0) {
				if (line.trim().equals("GO")) {
					String sql = actualCommand.toString().trim();
					statement.execute(sql);
					// just print out the command to log
					InstallLogger.getInstance().log(sql);
					actualCommand.setLength(0);
				} else {
					if (actualCommand.length() > 0) actualCommand.append(' ');
					actualCommand.append(line.trim());
				}
			}
		}
		bnatorReader.close();
		inputStream.close();
	
		//Insert Version and Admin User in DB
		statement.execute("INSERT INTO config ([MyValue], [Name]) VALUES ('2.1', 'DBVersion')");
		statement.execute("INSERT INTO users ([Name], [Email], [Password], [Admin]) VALUES ('admin', '', '17C7bBQgKJY=', 1)");
		} finally {
			try {
				if (bnatorReader != null) bnatorReader.close();
				if (inputStream != null) inputStream.close();
			} finally {
				statement.close();
			}
		}
		return null;
	}
}
