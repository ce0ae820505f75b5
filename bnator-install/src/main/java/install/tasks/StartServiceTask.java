/*
 * Asks the user whether to start the service and, if the answer is yes, starts it under the
 * suffixed name that ServiceTask derives.
 */
package install.tasks;

import install.utils.ServiceHelper;

import java.util.Properties;

public class StartServiceTask extends ServiceTask {

    public StartServiceTask(Properties s, ServiceConfigProvider c) {
        super(s, c);
    }

    public String getTaskMessage() {
        return "starting " + getConfigProvider().getServiceDisplayName() + " service";
    }
    
    public boolean skip() {
        // Skipped whenever askStartService returns false.
        return !ServiceHelper.askStartService(null, getConfigProvider().getServiceDisplayName());
    }

    public void run() {
        ServiceHelper.startService(getServiceName());
    }
}
