/*
 * Copies web/WEB-INF/lib/NCSO.jar from the backup folder back to the same place in the install
 * dir, and is skipped when the backup holds no such jar.
 */
package install.tasks;

import install.InstallLogger;
import install.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

public class RestoreNCSOTask extends InstallTask {
    
    private static final String NCSO_PATH = File.separator + "web"
            + File.separator + "WEB-INF" + File.separator + "lib"
            + File.separator + "NCSO.jar";

    private Properties settings;
    
    public RestoreNCSOTask(Properties s) {
        settings = s;
    }
    
    public String getTaskMessage() {
        return "restoring NCSO.jar from backup";
    }

    private File getNCSOJar(String property) {
        File dir = (File) settings.get(property);
        // The relative path is appended to the absolute directory path; NCSO_PATH starts with a
        // separator, so the two join correctly.
        return new File(dir.getAbsolutePath() + NCSO_PATH);
    }
    
    public boolean skip() {
        // BackupTask must have run first; otherwise BACKUP_DIR is unset and dir is null.
        return !getNCSOJar(BackupTask.BACKUP_DIR).exists();
    }
    
    public void run() {
        try {
            FileUtils.copy(getNCSOJar(BackupTask.BACKUP_DIR), getNCSOJar(CreateDirTask.INSTALL_DIR));
        } catch (IOException e) {
            InstallLogger.getInstance().log("copying of NCSO.jar failed", e);
            fail("copying of NCSO.jar failed");
        }
    }
}
