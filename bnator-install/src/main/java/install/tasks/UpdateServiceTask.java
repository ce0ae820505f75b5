/*
 * Updates the parameters of an existing service with the //US// command. When StopServiceTask has
 * set FORCE_INSTALL, it hands the work to an InstallServiceTask instead. getTaskMessage creates
 * that delegate, so it must be called before run; otherwise run takes the update path.
 */
package install.tasks;

import install.utils.ProcessUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class UpdateServiceTask extends ServiceTask {

    /**
     * Any value counts, because only the presence of the key is checked.
     */
    public static final String FORCE_INSTALL = TEMP_PREFIX + "FORCE_INSTALL";

    private Properties settings;
    private InstallServiceTask installServiceTask;

    public UpdateServiceTask(Properties s, ServiceConfigProvider c) {
        super(s, c);
        this.settings = s;
    }

    public String getTaskMessage() {

        if (settings.containsKey(FORCE_INSTALL)) {
            installServiceTask = new InstallServiceTask(settings, getConfigProvider());
            return installServiceTask.getTaskMessage();
        } else {
            return "updating service";
        }
    }

    public void run() {

        if (installServiceTask != null) {

            installServiceTask.run();
        } else {

            try {
                File installDir = (File) settings.get(CreateDirTask.INSTALL_DIR);
                File workDir = new File(installDir, getConfigProvider()
                        .getWorkDir());
                // Uses getEnvironment and getParameters rather than the full variants, so no
                // display name is sent.
                Map<String, String> env = getEnvironment(installDir);

                List<String> command = new ArrayList<String>();
                command.add("cmd");
                command.add("/C");
                command.add(getConfigProvider().getServiceExecutable());
                command.add("//US//" + getServiceName());
                command.addAll(createParameterList(getParameters()));

                // The task succeeds only when the command exits with 6; any other code, including
                // 0, fails it.
                if (ProcessUtils.exec(10000, command, env, workDir) != 6) {
                    fail("failed to update service parameters");
                }

            } catch (IOException e) {
                fail(e);
            }
        }
    }
}
