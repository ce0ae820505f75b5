/*
 * Runnable base for installer steps: it supplies a progress message, an optional skip check and
 * fail helpers. Each fail helper logs and then always throws a RuntimeException, so code after a
 * fail call never runs.
 */
package install.tasks;

import install.InstallLogger;

public abstract class InstallTask implements Runnable {
    
    /**
     * Settings keys with this prefix live only for the run; WriteConfigPropertiesTask leaves them
     * out of the config file.
     */
    public static final String TEMP_PREFIX = "temp.";
    public static final String BNATOR_SUFFIX = "bnator.suffix";
    
    /**
     * gets task message to be shown in progress dialog
     */
    public abstract String getTaskMessage();
    
    /**
     * returns true if task should be skipped
     */
    public boolean skip() {
        return false;
    }
    
    protected void fail(String msg) {
        InstallLogger.getInstance().log(msg);
        throw new RuntimeException(msg);
    }

    protected void fail(String msg, Exception e) {
        InstallLogger.getInstance().log(e.getMessage(), e);
        throw new RuntimeException(msg, e);
    }

    protected void fail(Exception e) {
        InstallLogger.getInstance().log(e.getMessage(), e);
        throw new RuntimeException(e);
    }
}
