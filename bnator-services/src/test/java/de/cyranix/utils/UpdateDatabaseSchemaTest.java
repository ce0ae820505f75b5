/*
 * Runs the schema update twice. Through the installer's path, it creates a complete schema on a
 * new database and a second run on it must not fail. Through the tool's main, it must only print
 * the SQL and leave the database without tables.
 */
package de.cyranix.utils;

import static org.junit.Assert.*;

import de.cyranix.TestDatabase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The installer's path creates the schema on an empty database; the tool's main only prints
 * the SQL.
 */
public class UpdateDatabaseSchemaTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void installerCreatesSchemaOnEmptyDatabase() throws Exception {
		Properties settings = TestDatabase.settings("s2install");
		// Runs the installer's path on the database named in these settings.
		TestDatabase.create(settings);

		Connection connection = DriverManager.getConnection(settings.getProperty("sqlURL"), "sa", "sa");
		// Joins users with the DBVersion config row; the first row must be the admin user with
		// Admin set to 1 and version "2.1".
		ResultSet rs = connection.createStatement().executeQuery(
				"SELECT users.Name, users.Admin, config.MyValue FROM users, config WHERE config.Name = 'DBVersion'");
		assertTrue(rs.next());
		assertEquals("admin", rs.getString(1));
		assertEquals(1, rs.getInt(2));
		assertEquals("2.1", rs.getString(3));
		// a table of the mappings, with a foreign key the update added
		rs = connection.getMetaData().getImportedKeys(null, null, "user2group");
		assertTrue(rs.next());
		connection.close();

		// a second run on the complete schema changes nothing and fails on nothing
		new UpdateDatabaseSchema(TestDatabase.DRIVER, settings).run();
	}

	@Test
	public void mainPrintsSqlWithoutChangingTheDatabase() throws Exception {
		Properties settings = TestDatabase.settings("s2main");
		// The same kind of settings is written to a properties file whose path is main's only
		// argument.
		File file = folder.newFile("BNator.properties");
		FileOutputStream out = new FileOutputStream(file);
		settings.store(out, null);
		out.close();

		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// System.out is redirected to capture main's output and restored in finally, even if main
		// throws.
		System.setOut(new PrintStream(printed, true));
		try {
			UpdateDatabaseSchema.main(new String[] { file.getPath() });
		} finally {
			System.setOut(stdout);
		}

		assertTrue(printed.toString().contains("create table hosts"));
		Connection connection = DriverManager.getConnection(settings.getProperty("sqlURL"), "sa", "sa");
		// No "hosts" table exists afterwards, so main did not run the SQL it printed.
		assertFalse(connection.getMetaData().getTables(null, null, "hosts", null).next());
		connection.close();
	}
}
