/*
 * Copies jawin.dll from the install dir's bin folder into the system32 folder of the Windows
 * directory named by the windir environment variable, then logs the target.
 */
package install.tasks;

import install.InstallLogger;
import install.utils.FileUtils;

import java.io.File;
import java.util.Properties;

public class CopyDLLsTask extends InstallTask {

    private Properties settings;
    
    public CopyDLLsTask(Properties s) {
        settings = s;
    }
    
    public String getTaskMessage() {
        return "copying jawin.dll";
    }
    
    public void run() {
        File installDir = (File) settings.get(CreateDirTask.INSTALL_DIR);
        try {
            String windir = System.getenv("windir");
            String destDir = "";
            // A missing or empty windir fails here; the catch below catches that RuntimeException
            // and rethrows it wrapped with the copy failure message.
            if (windir == null || "".equals(windir)) {
                fail("unable to detect windows directory");
            } else {
               destDir = windir + File.separator + "system32"; 
            }
            FileUtils.copy(new File(installDir + File.separator + "bin" + File.separator + "jawin.dll"),
                    new File(destDir + File.separator + "jawin.dll"));
            InstallLogger.getInstance().log("copied jawin.dll to " + destDir);
        } catch (Exception e) {
            fail("failed to copying jawin.dll", e);
        }
    }
}
