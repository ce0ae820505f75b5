/*
 * Checks that the directory named by INSTALL_PATH already exists and publishes it as a File under
 * INSTALL_DIR, as CreateDirTask does, but fails instead of creating it.
 */
package install.tasks;

import java.io.File;
import java.util.Properties;

public class PreUpdateCheck extends InstallTask {

    private Properties settings;
    
    public PreUpdateCheck(Properties s) {
        settings = s;
    }

    public String getTaskMessage() {
        return "checking install path";
    }
    
    public void run() {
        File installDir = new File(settings.getProperty(CreateDirTask.INSTALL_PATH));
        if (!installDir.exists() || !installDir.isDirectory()) {
            fail("install directory does not exist");
        } else {
            settings.put(CreateDirTask.INSTALL_DIR, installDir);
        }
    }

}
