/*
 * Creates a fresh backup folder inside the install dir, or inside a subdirectory of it, and moves
 * and copies the given folders into it. It stores that folder under BACKUP_DIR for later tasks
 * such as RestoreNCSOTask. If the backup fails, moved folders are renamed back before the task
 * fails.
 */
package install.tasks;

import install.InstallLogger;
import install.utils.FileUtils;

import java.io.File;
import java.util.Properties;

public class BackupTask extends InstallTask {
    
    /**
     * The temp. prefix means WriteConfigPropertiesTask never writes this File into the config
     * file.
     */
    static final String BACKUP_DIR = TEMP_PREFIX + "backupDir";

    private Properties settings;
    private String[] moveDirs;
    private String[] copyDirs;
    private String subdir;
    
    public BackupTask(Properties s, String[] mD, String[] cD) {
        settings = s;
        moveDirs = mD;
        copyDirs = cD;
    }

    public BackupTask(Properties s, String[] mD, String[] cD, String subPath) {
        this(s, mD, cD);
        this.subdir = subPath;
    }

    public String getTaskMessage() {
        return "moving old installation to backup folder";
    }
    
    public void run() {
        File backupSrc = (File) settings.get(CreateDirTask.INSTALL_DIR);
        
        if (subdir != null) {
            backupSrc = new File(backupSrc, subdir);
        }
        
        // create new unused backup dir
        String backupDirName = "backup";
        File backupDst = new File(backupSrc, backupDirName);
        int count = 2;
        // Tries backup, backup2, backup3 and so on; a plain file named backup ends the loop and
        // makes the mkdir below fail.
        while (backupDst.exists() && backupDst.isDirectory()) {
            backupDirName = "backup" + count;
            backupDst = new File(backupSrc, backupDirName);
            count++;
        }
        
        if (!backupDst.mkdir()) {
            fail("backup dir has not been created");
        }
        
        // The copyDirs call runs only if the moveDirs call succeeds, because || short-circuits.
        if (!FileUtils.backup(backupSrc, backupDst, true, moveDirs) ||
                !FileUtils.backup(backupSrc, backupDst, false, copyDirs)) {
            boolean restored = true;
            // Only moved folders are put back, each by rename; a failed rename is logged and
            // leaves that folder in the backup.
            for (String dirName : moveDirs) {
                File dir = new File(backupDst, dirName);
                if (dir.exists()) {
                    if (dir.renameTo(new File(backupSrc, dir.getName()))) {
                        InstallLogger.getInstance().log("moved backup of " + dirName + " folder back");
                    } else {
                        restored = false;
                        InstallLogger.getInstance().log("could not move backup of " + dirName + " folder back, it remains in " + dir.getAbsolutePath());
                    }
                } 
            }
            fail(restored ? "backup failed, restored old files"
                    : "backup failed, some old files remain in " + backupDst.getAbsolutePath());
        }
        
        settings.put(BACKUP_DIR, backupDst);
    }
}
