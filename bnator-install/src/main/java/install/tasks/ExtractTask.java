/*
 * Unpacks, through Unzipper, the entries chosen by the supplied filter into the install directory,
 * and fails if readFile reports that it did not complete.
 */
package install.tasks;

import install.utils.Unzipper;
import install.utils.UnzipperFilter;

import java.io.File;
import java.util.Properties;

public class ExtractTask extends InstallTask {
    
    private Properties settings;
    /**
     * Decides which entries are extracted; the caller supplies its rules.
     */
    private UnzipperFilter filter;

    public ExtractTask(Properties s, UnzipperFilter f) {
        settings = s;
        filter = f;
    }
    
    public String getTaskMessage() {
        return "extracting files";
    }
    
    public void run() {
        File installDir = (File) settings.get(CreateDirTask.INSTALL_DIR);
        Unzipper unzipper = new Unzipper();

        boolean done = unzipper.readFile(installDir.getAbsolutePath(), filter);

        if (!done) {
            fail("unzipping files failed");
        }
    }
}
