/*
 * Makes the install directory named by the INSTALL_PATH setting, with any missing parents, and
 * publishes it as a File under INSTALL_DIR for later tasks to read.
 */
package install.tasks;

import install.InstallLogger;

import java.io.File;
import java.util.Properties;

public class CreateDirTask extends InstallTask {

    public static final String INSTALL_PATH = TEMP_PREFIX + "installPath";
    /**
     * Holds a File rather than a String, so readers use settings.get and a cast, because
     * getProperty returns null for non-String values.
     */
    public static final String INSTALL_DIR = TEMP_PREFIX + "installDir";
    
    private Properties settings;
    
    public CreateDirTask(Properties s) {
        settings = s;
    }
    public String getTaskMessage() {
        return "creating installation directory";
    }
    
    public void run() {
        File installDir = new File(settings.getProperty(INSTALL_PATH));
        if (!installDir.exists() || !installDir.isDirectory()) {
            installDir.mkdirs();
        }
        // The result of mkdirs is not checked; this second test decides whether the task succeeds.
        if (!installDir.exists() || !installDir.isDirectory()) {
            InstallLogger.getInstance().log("install directory does not exist");
            fail("install dir could not be created");
        }
        settings.put(INSTALL_DIR, installDir);
    }

}
