/*
 * Base for steps that send one command to the Tomcat manager on the configured port. Subclasses
 * build the command in getCommand. run executes it, fails on any result other than OK or on an I/O
 * error, and waits five seconds after success. getContext derives the webapp context name from the
 * suffix setting.
 */
package install.tasks;

import install.tomcat.TomcatManagerCommand;

import java.io.IOException;
import java.util.Properties;

public abstract class TomcatManagerTask extends InstallTask {

    private static final String CONTEXT_NAME = "bnator";
    
    public static final String TOMCAT_PORT = "tomcat.port";
    public static final String TOMCAT_ADMIN = "tomcat.admin";
    /**
     * The temp. prefix keeps the password out of the written config file, unlike the port, admin
     * and context keys.
     */
    public static final String TOMCAT_PASSWORD = "temp.tomcat.password";
    public static final String TOMCAT_CONTEXT = "tomcat.context";
    
    private Properties settings;
    
    public TomcatManagerTask(Properties s) {
        settings = s;
    }
    
    protected abstract TomcatManagerCommand getCommand();

    public void run() {
        TomcatManagerCommand command = getCommand();
        
        try {
            TomcatManagerCommand.Result result = command.execute();
            
            if (result != TomcatManagerCommand.Result.OK) {
                fail("failed to perform tomcat manager task");
            }
            
            Thread.sleep(5000);
        } catch (IOException e) {
            fail("failed to perform tomcat manager task", e);
        } catch (InterruptedException e) {
            fail(e);
        }
    }

    protected String getContext() {

        String suffix = settings.getProperty(BNATOR_SUFFIX, "");
        if (suffix.length() == 0) {
            return CONTEXT_NAME;
        } 
        
        // Only spaces are replaced: a suffix "Test Site" becomes bnator_test_site.
        suffix = suffix.replaceAll(" ", "_");
        suffix = suffix.toLowerCase();
        
        return CONTEXT_NAME + "_" + suffix;
    }

}
