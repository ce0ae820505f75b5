/*
 * Removes the webapp from Tomcat through the manager, using the context path from getContext, and
 * is skipped when the manager's app list does not include that context.
 */
package install.tasks;

import install.tomcat.ListAppsCommand;
import install.tomcat.TomcatManagerCommand;
import install.tomcat.UndeployCommand;

import java.io.IOException;
import java.util.Properties;

public class UndeployWebAppTask extends TomcatManagerTask {

    private Properties settings;

    public UndeployWebAppTask(Properties s) {
        super(s);
        settings = s;
    }

    public String getTaskMessage() {
        return "undeploying B*Nator webapp";
    }

    /**
     * skip contacts Tomcat itself, and when listing the apps fails it throws through fail instead
     * of returning a value.
     */
    public boolean skip() {
        ListAppsCommand command = new ListAppsCommand("localhost", Integer
                .parseInt(settings.getProperty(TOMCAT_PORT)), settings
                .getProperty(TOMCAT_ADMIN), settings
                .getProperty(TOMCAT_PASSWORD));
        try {
            if (command.execute() != TomcatManagerCommand.Result.OK) {
                fail("error getting webapp list");
            }
        } catch (IOException e) {
            fail("error getting webapp list: " + e.getMessage());
        }
        // Compares the bare name, for example bnator, while the undeploy below uses it with a
        // leading slash.
        return !command.getApps().contains(getContext());
    }

    protected TomcatManagerCommand getCommand() {
        return new UndeployCommand("localhost", Integer
                .parseInt(settings.getProperty(TOMCAT_PORT)), settings
                .getProperty(TOMCAT_ADMIN), settings
                .getProperty(TOMCAT_PASSWORD), "/" + getContext());
    }
}
