/*
 * Either stops the installed service or, when the work dir holds uninstall.service.bat, runs that
 * script and sets UpdateServiceTask.FORCE_INSTALL so the service is installed again later.
 * getTaskMessage makes this choice and also sets workDir and uninstallServiceBat, so it must be
 * called before run.
 */
package install.tasks;

import install.utils.ProcessUtils;
import install.utils.ServiceHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

public class StopServiceTask extends ServiceTask {

    private Properties settings;
    /**
     * Stays false, and run only stops the service, unless getTaskMessage finds the uninstall
     * script.
     */
    private boolean reinstall = false;
    private File workDir;
    private File uninstallServiceBat;

    public StopServiceTask(Properties s, ServiceConfigProvider c) {
        super(s, c);
        settings = s;
    }

    public String getTaskMessage() {

        workDir = new File((File) settings.get(CreateDirTask.INSTALL_DIR),
                getConfigProvider().getWorkDir());
        uninstallServiceBat = new File(workDir, "uninstall.service.bat");
        if (!uninstallServiceBat.exists()) {
            return "stopping " + getConfigProvider().getServiceDisplayName() + " service";
        } else {
            reinstall = true;
            return "uninstalling " + getConfigProvider().getServiceDisplayName() + " service";
        }
    }

    public void run() {

        if (!reinstall) {
            ServiceHelper.stopService(getServiceName());
        } else {
            List<String> command = new ArrayList<String>();
            command.add("cmd");
            command.add("/C");
            command.add(uninstallServiceBat.getName());

            // Runs the script by name from the work dir, with an empty map as the environment.
            ProcessUtils.exec(5000, command, new HashMap<String, String>(),
                    workDir);
            // UpdateServiceTask checks only that this key is present, and then installs instead of
            // updating.
            settings.put(UpdateServiceTask.FORCE_INSTALL, Boolean.TRUE);
        }
    }
}
