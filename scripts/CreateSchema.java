// Creates the monitor's database schema for an installation tree the way the installer does
// (CreateDatabaseSchemaTask: install/bnator.sql, then UpdateDatabaseSchema with the tree's lib),
// from the tree's conf/BNator.properties. Run by scripts/monitor.sh as a single-file program:
//   java -cp bnator-install/target/classes scripts/CreateSchema.java <tree>
import install.tasks.db.CreateDatabaseSchemaTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class CreateSchema {
	public static void main(String[] args) throws Exception {
		File tree = new File(args[0]).getCanonicalFile();
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream(new File(tree, "conf/BNator.properties"))) {
			settings.load(in);
		}
		settings.put("temp.installDir", tree);
		new CreateDatabaseSchemaTask(settings).run();
	}
}
