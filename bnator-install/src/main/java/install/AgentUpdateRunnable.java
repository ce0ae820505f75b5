/*
 * Updates an existing agent through an ordered task list and reports completion to the UI callback
 * and install log; unlike a new installation it creates no directory, fetches no keystore and
 * updates rather than installs the service.
 */
package install;

import install.tasks.BackupTask;
import install.tasks.ExtractTask;
import install.tasks.InstallTask;
import install.tasks.PreUpdateCheck;
import install.tasks.ServiceConfigProvider;
import install.tasks.StartServiceTask;
import install.tasks.StopServiceTask;
import install.tasks.UpdateServiceTask;
import install.tasks.WriteConfigPropertiesTask;
import install.utils.MessageCallback;

import java.io.File;
import java.util.Properties;

public class AgentUpdateRunnable extends InstallerRunnable {

	public void run(MessageCallback messageCallback, Properties settings) {
		// The same provider is shared by the stop, update and start tasks. The service is stopped
		// before bin and lib are backed up and the new files extracted, and started again only
		// after the config and service are updated.
		ServiceConfigProvider serviceConfigProvider = new AgentServiceConfigProvider();

		// The agent's folders are backed up inside the agent folder; conf keeps its keystore.
		runTasks(messageCallback, new InstallTask[] {
				new PreUpdateCheck(settings),
				new StopServiceTask(settings, serviceConfigProvider),
				new BackupTask(settings, new String[] {"bin", "lib"}, new String[] {"conf"}, "agent"),
				new ExtractTask(settings, new AgentUnzipperFilter()),
				new WriteConfigPropertiesTask(settings, "agent" + File.separator + "conf" + File.separator + "BNatorAgent.properties"),
				new UpdateServiceTask(settings, serviceConfigProvider),
				new StartServiceTask(settings, serviceConfigProvider)
		});
		messageCallback.addMessage("", true);
		messageCallback.addMessage("finished update", true);
		InstallLogger.getInstance().log("update complete");
	}

}
