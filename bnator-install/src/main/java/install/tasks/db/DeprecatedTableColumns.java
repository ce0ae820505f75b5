/*
 * Lists, per table, the columns the schema update drops when present; each entry pairs a table
 * name with a fixed-size list of exact column names.
 */
package install.tasks.db;

import java.util.Arrays;
import java.util.List;

class DeprecatedTableColumns {
	static final DeprecatedTableColumns[] DEPRECATED_TABLE_COLUMNS = {
		new DeprecatedTableColumns("updates", new String[] {"Build"}),
		new DeprecatedTableColumns("besuser", new String[] {"ITPolicy2Id"})
	};	
	
	private String table;
	private List<String> columns;
	
	private DeprecatedTableColumns(String table, String[] columns) {
		this.table = table;
		this.columns = Arrays.asList(columns);
	}

	public String getTable() {
		return table;
	}
	
	public List<String> getColumns() {
		return columns;
	}
}
