/*
 * Merges the shared settings into the properties file at configPath under the install dir. It
 * loads the existing entries first. Each setting whose key lacks the temp. prefix then overwrites
 * its entry, and the result is stored back.
 */
package install.tasks;

import install.InstallLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;

public class WriteConfigPropertiesTask extends InstallTask {

    private Properties settings;
    private String configPath;

    public WriteConfigPropertiesTask(Properties s, String cP) {
        settings = s;
        configPath = cP;
    }

    public String getTaskMessage() {
        return "writing config file";
    }

    public void run() {
        try {

            File installDir = (File) settings.get(CreateDirTask.INSTALL_DIR);

            InstallLogger.getInstance().log("writing configuration");

            Properties props = new Properties();

            // load old properties
            File configFile = new File(installDir, configPath);
            // When the file cannot be opened, the merge starts from an empty set; other read
            // errors reach the catch below and fail the task.
            try (FileInputStream inputStream = new FileInputStream(configFile)) {
                props.load(inputStream);
            } catch (FileNotFoundException e) {
                // ignore
            }

            // overwrite with new properties
            for (Map.Entry<Object, Object> entry : settings.entrySet()) {
                // Every settings key must be a String, or this cast throws.
                String key = (String) entry.getKey();
                // Skipping temp. keys also keeps out the File and Boolean values that other tasks
                // store, which Properties.store cannot write.
                if (!key.startsWith(TEMP_PREFIX)) {
                    props.put(key, entry.getValue());
                }
            }

            try (FileOutputStream outputStream = new FileOutputStream(configFile)) {
                props.store(outputStream, "B*Nator configuration file");
            }

            InstallLogger.getInstance().log("written configuration");
        } catch (IOException e) {
            fail(e);
        }
    }
}
