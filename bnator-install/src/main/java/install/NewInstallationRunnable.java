/*
 * The fresh-install flow derives the log and license paths from temp.installPath and stores them
 * in settings. It then runs its tasks in order: create directories, extract, create the schema,
 * write the config, generate the keystore, deploy the web app, then install and start the service.
 * Every task gets the same settings object, so the two paths added here are visible to all of
 * them. A failing task throws out of runTasks, so the closing messages appear only after every
 * task succeeds.
 */
package install;

import install.tasks.CreateDirTask;
import install.tasks.DeployWebAppTask;
import install.tasks.ExtractTask;
import install.tasks.InstallServiceTask;
import install.tasks.InstallTask;
import install.tasks.KeystoreGeneratorTask;
import install.tasks.ServiceConfigProvider;
import install.tasks.StartServiceTask;
import install.tasks.WriteConfigPropertiesTask;
import install.tasks.db.CreateDatabaseSchemaTask;
import install.utils.MessageCallback;

import java.io.File;
import java.util.Properties;

public class NewInstallationRunnable extends InstallerRunnable {

	public void run(MessageCallback messageCallback, Properties settings) {
		String logPath = settings.getProperty("temp.installPath") + File.separator + "logs"; 
		String licensePath = settings.getProperty("temp.installPath"); 
		settings.put("logPath", logPath);
		settings.put("licensePath", licensePath);
		
		// A single provider instance feeds both the install and the start task, so they refer to
		// the same service name "BNator".
		ServiceConfigProvider serviceConfigProvider = new MonitorServiceConfigProvider();
		
		runTasks(messageCallback, new InstallTask[] {
				new CreateDirTask(settings),
				new ExtractTask(settings, new MonitorUnzipperFilter()),
				new CreateDatabaseSchemaTask(settings),
				new WriteConfigPropertiesTask(settings, "conf" + File.separator + "BNator.properties"),
				new KeystoreGeneratorTask(settings),
				new DeployWebAppTask(settings),
				new InstallServiceTask(settings, serviceConfigProvider),
				new StartServiceTask(settings, serviceConfigProvider)
		});
		messageCallback.addMessage("", true);
		messageCallback.addMessage("finished installation", true);
		InstallLogger.getInstance().log("installation complete");
	}

}
