/*
 * The update flow first runs a pre-update check. It then stops the service and undeploys the web
 * app before backing up and overwriting files. After that it restores, updates the schema and
 * config, redeploys, and updates and restarts the service. Unlike the fresh install, it adds no
 * keys to settings before running the tasks.
 */
package install;

import install.tasks.BackupTask;
import install.tasks.DeployWebAppTask;
import install.tasks.ExtractTask;
import install.tasks.InstallTask;
import install.tasks.KeystoreGeneratorTask;
import install.tasks.PreUpdateCheck;
import install.tasks.RestoreNCSOTask;
import install.tasks.ServiceConfigProvider;
import install.tasks.StartServiceTask;
import install.tasks.StopServiceTask;
import install.tasks.UndeployWebAppTask;
import install.tasks.UpdateServiceTask;
import install.tasks.WriteConfigPropertiesTask;
import install.tasks.db.UpdateDatabaseSchemaTask;
import install.utils.MessageCallback;

import java.io.File;
import java.util.Properties;

public class UpdateRunnable extends InstallerRunnable {

	public void run(MessageCallback messageCallback, Properties settings) {
		ServiceConfigProvider serviceConfigProvider = new MonitorServiceConfigProvider();
		
		runTasks(messageCallback, new InstallTask[] {
				new PreUpdateCheck(settings),

				new StopServiceTask(settings, serviceConfigProvider),
				new UndeployWebAppTask(settings),
				new BackupTask(settings, new String[] {"bin", "lib", "web", "license", "client"}, new String[] {"conf"}),
				new ExtractTask(settings, new MonitorUnzipperFilter()),
				new RestoreNCSOTask(settings),
				new UpdateDatabaseSchemaTask(settings),
				new WriteConfigPropertiesTask(settings, "conf" + File.separator + "BNator.properties"),
				new KeystoreGeneratorTask(settings),
				new DeployWebAppTask(settings),
				
				new UpdateServiceTask(settings, serviceConfigProvider),
				new StartServiceTask(settings, serviceConfigProvider)
		});
		messageCallback.addMessage("", true);
		messageCallback.addMessage("finished update", true);
		InstallLogger.getInstance().log("update complete");
	}

}
