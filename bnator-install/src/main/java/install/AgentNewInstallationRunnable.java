/*
 * Runs a fresh agent installation as one ordered list of tasks, then reports completion to the UI
 * callback and the install log.
 */
package install;

import install.tasks.CreateDirTask;
import install.tasks.ExtractTask;
import install.tasks.InstallServiceTask;
import install.tasks.InstallTask;
import install.tasks.KeystoreDownloadTask;
import install.tasks.ServiceConfigProvider;
import install.tasks.StartServiceTask;
import install.tasks.WriteConfigPropertiesTask;
import install.utils.MessageCallback;

import java.io.File;
import java.util.Properties;

public class AgentNewInstallationRunnable extends InstallerRunnable {

	public void run(MessageCallback messageCallback, Properties settings) {
		// One ServiceConfigProvider is built here and shared by the install and start tasks, so
		// both work on the same service settings; the files and config properties are written
		// before the service is installed and started.
		ServiceConfigProvider serviceConfigProvider = new AgentServiceConfigProvider();

		// The keystore comes from the B*Nator web application the installer was started from.
		runTasks(messageCallback, new InstallTask[] {
				new CreateDirTask(settings),
				new ExtractTask(settings, new AgentUnzipperFilter()),
				new WriteConfigPropertiesTask(settings, "agent" + File.separator + "conf" + File.separator + "BNatorAgent.properties"),
				new KeystoreDownloadTask(settings),
				new InstallServiceTask(settings, serviceConfigProvider),
				new StartServiceTask(settings, serviceConfigProvider)
		});
		messageCallback.addMessage("", true);
		messageCallback.addMessage("finished installation", true);
		InstallLogger.getInstance().log("installation complete");
	}

}
