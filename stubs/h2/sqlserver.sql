-- Stand-in for SQL Server functions the monitor's SQL calls that H2 lacks, created in a database of
-- the H2 server by stubs/h2/start.sh (H2 script, not T-SQL).
-- IDENT_CURRENT(table): the last identity value generated for the table.
CREATE ALIAS IF NOT EXISTS IDENT_CURRENT AS $$
long identCurrent(java.sql.Connection connection, String table) throws java.sql.SQLException {
	java.sql.PreparedStatement statement = connection.prepareStatement("SELECT IDENTITY_BASE - IDENTITY_INCREMENT"
			+ " FROM INFORMATION_SCHEMA.COLUMNS WHERE UPPER(TABLE_NAME) = UPPER(?) AND IS_IDENTITY = 'YES'");
	statement.setString(1, table);
	java.sql.ResultSet result = statement.executeQuery();
	return result.next() ? result.getLong(1) : 0;
}
$$;
