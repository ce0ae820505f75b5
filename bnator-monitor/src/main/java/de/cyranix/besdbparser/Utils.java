/*
 * Static helpers for reaching a BES SQL server database through the jTDS SQL Server driver: they
 * build its JDBC URL from the stored server and host records, open a connection, and check whether
 * a table exists.
 */
package de.cyranix.besdbparser;

import de.cyranix.materials.BESSqlServerDBBean;
import de.cyranix.materials.HostDBBean;
import de.cyranix.services.ItemNotFoundException;
import de.cyranix.services.host.HostService;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

class Utils {

	static Connection openBESSQLConnection(HostService hostService, BESSqlServerDBBean besSqlServer) throws ItemNotFoundException, SQLException {
		String jdbcURL = getJDBCURL(hostService, besSqlServer);
		// Credentials are passed only when both username and password are non-empty; otherwise the
		// driver gets the bare URL.
		if (!de.cyranix.utils.Utils.isEmpty(besSqlServer.getUsername())
			&& !de.cyranix.utils.Utils.isEmpty(besSqlServer.getPassword())) {
			return DriverManager.getConnection(jdbcURL, besSqlServer.getUsername(), besSqlServer.getPassword());
		} else {
			return DriverManager.getConnection(jdbcURL);
		}
	}

	static String getJDBCURL(HostService hostService, BESSqlServerDBBean besSqlServer) throws ItemNotFoundException {
		StringBuilder sb = new StringBuilder();
		sb.append("jdbc:jtds:sqlserver://");
		HostDBBean hostBean = hostService.getHost(besSqlServer.getHostId());
		sb.append(hostBean.getAddress());
		sb.append(":");
		sb.append(besSqlServer.getPort());
		sb.append("/");
		sb.append(besSqlServer.getDbName());
		if (!de.cyranix.utils.Utils.isEmpty(besSqlServer.getDomain())) {
			sb.append(";domain=");
			sb.append(besSqlServer.getDomain());
		}
		sb.append(";progName=BNator");
		sb.append(";loginTimeout=180");
		sb.append(";socketTimeout=600");
		return sb.toString();
	}
	
	static boolean hasTable(Connection connection, String table) throws SQLException {
		DatabaseMetaData metaData = connection.getMetaData();
		// Null catalog and schema mean no filter, so a table of that name in any schema counts.
		// The name is a pattern, so _ and % act as wildcards.
		try (ResultSet result = metaData.getTables(null, null, table, null)) {
			return result.next();
		}
	}
}
