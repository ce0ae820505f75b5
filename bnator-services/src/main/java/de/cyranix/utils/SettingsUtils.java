/*
 * Builds a jTDS SQL Server JDBC URL from settings. An explicit sqlURL wins; otherwise the trimmed
 * host and database are joined, with an optional domain. The program name and both timeouts are
 * always appended.
 */
package de.cyranix.utils;

import java.util.Properties;

public class SettingsUtils {

	public static String getJDBCURL(Properties settings) {
		StringBuilder sqlURL = new StringBuilder();
		if (!settings.containsKey("sqlURL")) {
			String sqlHost = settings.getProperty("sqlHost").trim();
			String sqlDB = settings.getProperty("sqlDB").trim();

			sqlURL.append("jdbc:jtds:sqlserver://" + sqlHost + "/" + sqlDB);

			if (settings.containsKey("sqlDomain")) {
				sqlURL.append(";domain=" + settings.getProperty("sqlDomain"));
			}
		} else {
			sqlURL.append(settings.getProperty("sqlURL"));
		}

		sqlURL.append(";progName=BNator");
		sqlURL.append(";loginTimeout=180");
		sqlURL.append(";socketTimeout=600");

		return sqlURL.toString();
	}

}
