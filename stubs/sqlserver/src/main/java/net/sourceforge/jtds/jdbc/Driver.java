package net.sourceforge.jtds.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Stand-in for Microsoft SQL Server behind the jTDS driver, under the driver class name the code
 * fixes (in place of the jtds jar): takes the jdbc:jtds:sqlserver://host[:port][/database][;options]
 * URLs the code builds and opens the H2 database of that name on the H2 TCP server at host:port
 * instead (H2 in MODE=MSSQLServer does all the work). The jTDS options (progName, loginTimeout,
 * socketTimeout, domain) are jTDS's own and are left out. Without a port the SQL Server port 1433
 * is used, which stubs/h2/start.sh listens on.
 * <p>
 * Hibernate and the installer load this class by its name, whatever class loader and whatever
 * state of the DriverManager they run with; loading it also registers H2's own driver, so a
 * jdbc:h2 sqlURL setting works the same way.
 */
public class Driver implements java.sql.Driver {
	static final String PREFIX = "jdbc:jtds:sqlserver://";
	static final String H2_SETTINGS = ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;NON_KEYWORDS=MONTH,YEAR";

	static {
		try {
			org.h2.Driver.load();
			DriverManager.registerDriver(new Driver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * jdbc:jtds:sqlserver://host[:port][/database][;options] to
	 * jdbc:h2:tcp://host:port/database plus the H2 settings for SQL Server; null for other URLs.
	 */
	static String toH2URL(String url) {
		if (url == null || !url.regionMatches(true, 0, PREFIX, 0, PREFIX.length())) {
			return null;
		}
		String rest = url.substring(PREFIX.length());
		int semicolon = rest.indexOf(';');
		if (semicolon >= 0) {
			rest = rest.substring(0, semicolon);
		}
		int slash = rest.indexOf('/');
		String server = slash >= 0 ? rest.substring(0, slash) : rest;
		String database = slash >= 0 && slash < rest.length() - 1 ? rest.substring(slash + 1) : "master";
		if (server.indexOf(':') < 0) {
			server += ":1433";
		}
		return "jdbc:h2:tcp://" + server + "/" + database + H2_SETTINGS;
	}

	public Connection connect(String url, Properties info) throws SQLException {
		String h2URL = toH2URL(url);
		return h2URL == null ? null : new org.h2.Driver().connect(h2URL, info);
	}

	public boolean acceptsURL(String url) {
		return toH2URL(url) != null;
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
