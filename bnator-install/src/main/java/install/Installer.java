package install;

/**
 * Starts the B*Nator monitor installer; install/bnator.sql is read relative to this class.
 */
public class Installer {

    public static void main(String[] args) {
        // Creates the log file before anything else so that later steps can write to it.
        InstallLogger.getInstance();
        new InstallGUI().setVisible(true);
    }
}
