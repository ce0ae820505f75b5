package net.sourceforge.jtds.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.logging.Logger;

/**
 * Stand-in for Microsoft SQL Server behind the jTDS driver, under the driver class name the code
 * fixes (in place of the jtds jar): takes the jdbc:jtds:sqlserver://host[:port][/database][;options]
 * URLs the code builds and opens the H2 database of that name on the H2 TCP server at host:port
 * instead (H2 in MODE=MSSQLServer does all the work). The jTDS options (progName, loginTimeout,
 * socketTimeout, domain) are jTDS's own and are left out. Without a port the SQL Server port 1433
 * is used, which stubs/h2/start.sh listens on. Where the code's T-SQL has no H2 counterpart, the
 * statements are translated on their way: CONVERT(varchar(n), date, 105) (the day as dd-mm-yyyy)
 * becomes H2's FORMATDATETIME.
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
		return h2URL == null ? null : (Connection) translating(new org.h2.Driver().connect(h2URL, info), Connection.class);
	}

	private static final Pattern CONVERT_105 = Pattern.compile(
			"CONVERT\\(\\s*varchar\\(\\s*\\d+\\s*\\)\\s*,\\s*([^,()]+?)\\s*,\\s*105\\s*\\)", Pattern.CASE_INSENSITIVE);

	/** T-SQL that H2 has no syntax for, in H2's words. */
	static String translate(String sql) {
		Matcher matcher = CONVERT_105.matcher(sql);
		return matcher.find() ? matcher.replaceAll("FORMATDATETIME($1, 'dd-MM-yyyy')") : sql;
	}

	/**
	 * The connection or statement with every SQL text it is handed translated, and the statements
	 * it makes wrapped the same way.
	 */
	private static Object translating(final Object target, Class<?> type) {
		return Proxy.newProxyInstance(Driver.class.getClassLoader(), new Class<?>[] {type}, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				if (args != null && args.length > 0 && args[0] instanceof String && !method.getName().startsWith("get")
						&& !method.getName().startsWith("set")) {
					args[0] = translate((String) args[0]);
				}
				try {
					Object result = method.invoke(target, args);
					Class<?> returned = method.getReturnType();
					if (result != null && (returned == Statement.class || returned == CallableStatement.class)) {
						return translating(result, returned);
					}
					return result;
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			}
		});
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
