/*
 * Names of tables the schema update drops whenever they exist.
 */
package install.tasks.db;

class DeprecatedTables {
	static final String DEPRECATED_TABLES[] = {
		"mdsserver",
		"nonbesusers",
		"servicerestarts",
		"besusertraffic",
		"besuserdaytraffic",
		"besusermonthtraffic"		
	};
}
