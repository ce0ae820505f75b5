/*
 * Describes foreign-key pairs whose dangling values the schema update clears. For each entry, rows
 * whose referencing column has no match in the referenced table's column get that column set to
 * null.
 */
package install.tasks.db;

class NewForeignKeys {
	static final NewForeignKeys NEW_FOREIGN_KEYS[] = {
		new NewForeignKeys("besuser", "MailServerId", "mailserver", "Id")
	};
	
	private String referencingTable;
	private String referencingColumn;
	private String referencedTable;
	private String referencedColumn;
	
	private NewForeignKeys(String referencingTable,
							String referencingColumn,
							String referencedTable,
							String referencedColumn)
	{
		this.referencingTable = referencingTable;
		this.referencingColumn = referencingColumn;
		this.referencedTable = referencedTable;
		this.referencedColumn = referencedColumn;
	}

	public String getReferencingTable() {
		return referencingTable;
	}

	public String getReferencingColumn() {
		return referencingColumn;
	}

	public String getReferencedTable() {
		return referencedTable;
	}

	public String getReferencedColumn() {
		return referencedColumn;
	}
}
