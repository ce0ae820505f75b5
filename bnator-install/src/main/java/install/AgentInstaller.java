/*
 * Entry point that starts the logger, asks for confirmation when the bnator system property is
 * absent, and otherwise opens the agent installer window.
 */
package install;

import javax.swing.JOptionPane;

public class AgentInstaller {
    public static boolean debug = false;
   
    public static void main(String[] args) {
        InstallLogger.getInstance();
        if (System.getProperty("bnator") == null) {
            // Only an explicit No stops here; closing the dialog continues.
            if (JOptionPane.showConfirmDialog(null, "You are not starting the Agent Installer using Java Web Start.\n" +
                  "This is highly discouraged as it required manual setup after the\n" +
                  "installer finished. Do you want to confinue?", null, JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION)
            {
               return;
            }
        }
        new AgentInstallGUI().setVisible(true);
    }
}
