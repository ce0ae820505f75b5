package install.utils;

import install.InstallLogger;

import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Helper class for service handling.
 *
 *
 */
public class ServiceHelper {
    /**
     * Ask user if he wants to start new service.
     *
     * @param parent parent
     * @param serviceName service name
     * @return true, if successful
     */
    public static boolean askStartService(final JFrame parent, final String serviceName) {
        Object[] options = {"Yes", "No"};
        int result =
                JOptionPane.showOptionDialog(parent, "start '" + serviceName + "' service?", "Start service?",
                        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
        // Closing the dialog returns CLOSED_OPTION, which also ends at the final false.
        if (result == JOptionPane.CANCEL_OPTION) {
            // cancelled
            return false;
        } else if (result == JOptionPane.YES_OPTION) {
            return true;
        }
        return false;
    }

    /**
     * Starts the service.
     *
     * @param serviceName service to be started.
     */
    public static void startService(final String serviceName) {
        InstallLogger.getInstance().log("starting service '" + serviceName + "'");
        try {
            // the service name is passed as a single argument, without a shell
            Runtime.getRuntime().exec(new String[] {"NET", "START", serviceName});
            // wait five seconds
            Thread.sleep(5000);
            // Logged even when NET failed, because its exit code is never checked.
            InstallLogger.getInstance().log("started '" + serviceName + "' service");
        } catch (IOException exc) {
            InstallLogger.getInstance().log("failure starting service '" + serviceName + "'", exc);
            return;
        } catch (InterruptedException exc) {
            InstallLogger.getInstance().log("interrupted exception", exc);
        }
    }

    /**
     * Stop service.
     *
     * @param serviceName service to be stopped.
     */
    public static void stopService(final String serviceName) {
        InstallLogger.getInstance().log("stopping service '" + serviceName + "'");
        try {
            // the service name is passed as a single argument, without a shell
            Runtime.getRuntime().exec(new String[] {"NET", "STOP", serviceName});
            // wait five seconds
            Thread.sleep(5000);
            InstallLogger.getInstance().log("stopped '" + serviceName + "' service");
        } catch (IOException exc) {
            InstallLogger.getInstance().log("failure stopping service '" + serviceName + "'", exc);
            return;
        } catch (InterruptedException exc) {
            InstallLogger.getInstance().log("interrupted exception", exc);
        }

    }
}
