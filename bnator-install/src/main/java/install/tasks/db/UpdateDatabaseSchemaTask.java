/*
 * Upgrades an existing database as the handler given to runDatabaseUpdate. invoke takes a
 * Connection as its first argument and, in order, nulls dangling foreign-key values, drops
 * deprecated tables, drops deprecated columns, and drops messageflow when its BesUserId column is
 * not nullable. Existence checks go through the connection's metadata with the sqlDB setting as
 * catalog, so steps do nothing for objects already gone.
 */
package install.tasks.db;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

public class UpdateDatabaseSchemaTask extends DatabaseTask implements InvocationHandler {
	/**
	 * Catalog name for metadata lookups, read from the sqlDB setting; null would not narrow the
	 * search by catalog.
	 */
	private String dbName;

	public UpdateDatabaseSchemaTask(Properties settings) {
		super(settings);
		this.dbName = settings.getProperty("sqlDB");
	}

	public String getTaskMessage() {
		return "updating database schema";
	}
	
	public void run() {
		runDatabaseUpdate(this);
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		Connection connection = (Connection)args[0];
		removeBrokenReferences(connection);
		deleteTables(connection);
		deleteDeprecatedColumns(connection);
		deleteIncompatibleTables(connection);
		return null;
	}
	
	private void removeBrokenReferences(Connection connection) throws SQLException {
		for (NewForeignKeys newForeignKey : NewForeignKeys.NEW_FOREIGN_KEYS) {
			// For the one listed key this builds UPDATE besuser SET MailServerId = null WHERE
			// MailServerId NOT IN (SELECT Id FROM mailserver).
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ");
			sb.append(newForeignKey.getReferencingTable());
			sb.append(" SET ");
			sb.append(newForeignKey.getReferencingColumn());
			sb.append(" = null WHERE ");
			sb.append(newForeignKey.getReferencingColumn());
			sb.append(" NOT IN (SELECT ");
			sb.append(newForeignKey.getReferencedColumn());
			sb.append(" FROM ");
			sb.append(newForeignKey.getReferencedTable());
			sb.append(")");
			Statement statement = connection.createStatement();
			statement.execute(sb.toString());
			statement.close();
		}
	}

	private void deleteTables(Connection connection) throws SQLException {
		DatabaseMetaData metaData = connection.getMetaData();
		for (String table : DeprecatedTables.DEPRECATED_TABLES) {
			// The table name acts as a metadata pattern, and the null schema matches any schema; a
			// returned row means the table exists.
			ResultSet resultSet = metaData.getTables(dbName, null, table, null);
			if (resultSet.next()) {
				Statement statement = connection.createStatement();
				statement.execute("DROP TABLE " + table);
				statement.close();
			}
			resultSet.close();
		}
	}

	private void deleteDeprecatedColumns(Connection connection) throws SQLException {
		DatabaseMetaData metaData = connection.getMetaData();
		for (DeprecatedTableColumns deprecatedColumnsTable: DeprecatedTableColumns.DEPRECATED_TABLE_COLUMNS) {
			// The % pattern lists every column of the table, and only names that exactly match a
			// listed column, including case, are dropped.
			ResultSet resultSet = metaData.getColumns(dbName, null, deprecatedColumnsTable.getTable(), "%");
			while (resultSet.next()) {
				String columnName = resultSet.getString("COLUMN_NAME");
				if (deprecatedColumnsTable.getColumns().contains(columnName)) {
					Statement statement = connection.createStatement();
					statement.execute("ALTER TABLE " + deprecatedColumnsTable.getTable() + " DROP COLUMN " + columnName);
					statement.close();
				}
			}
			resultSet.close();
		}
	}

	/**
	 * this method deletes the previous versions of the messageflow table if it
	 * doesn't match the current assumptions of the server, i.e. if its
	 * BesUserId column isn't nullable.
	 */
	private void deleteIncompatibleTables(Connection connection) throws SQLException {
		DatabaseMetaData metaData = connection.getMetaData();
		ResultSet resultSet = metaData.getColumns(dbName, null, "messageflow", "BesUserId");
		// No row means the table or column is absent, so nothing is dropped. A NULLABLE value of
		// columnNoNulls or columnNullableUnknown both lead to the drop.
		if (resultSet.next()) {
			if (resultSet.getInt("NULLABLE") != DatabaseMetaData.attributeNullable) {
				Statement statement = connection.createStatement();
				statement.execute("DROP TABLE messageflow");
				statement.close();
			}
		}
		resultSet.close();
	}

}
