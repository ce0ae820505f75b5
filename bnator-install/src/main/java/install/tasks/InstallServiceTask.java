/*
 * Registers the Windows service by running the service executable through cmd /C with the //IS//
 * command and the suffixed service name. One --key=value argument follows for each full parameter.
 * It uses the full environment from ServiceTask, which adds the display name, and runs in the
 * provider's work dir under the install dir.
 */
package install.tasks;

import install.utils.ProcessUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class InstallServiceTask extends ServiceTask {

    private Properties settings;

    public InstallServiceTask(Properties s, ServiceConfigProvider c) {
        super(s, c);
        this.settings = s;
    }

    public String getTaskMessage() {
        return "installing service";
    }

    public void run() {
        try {
            File installDir = (File) settings.get(CreateDirTask.INSTALL_DIR);
            File workDir = new File(installDir, getConfigProvider().getWorkDir());
            
            Map<String, String> env = getFullEnvironment(installDir);

            List<String> command = new ArrayList<String>();
            command.add("cmd");
            command.add("/C");
            command.add(getConfigProvider().getServiceExecutable());
            command.add("//IS//" + getServiceName());
            command.addAll(createParameterList(getFullParameters()));
            
            // Any exit code other than 0 fails the task.
            if (ProcessUtils.exec(10000, command, env, workDir) != 0) {
                fail("failed to install service");
            }

        } catch (IOException e) {
            fail(e);
        }
    }
}
