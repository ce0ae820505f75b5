/*
 * Sets up the agent installer window with a settings object, built in the constructor from the
 * install path and an optional suffix system property, then shows the detector panel, which gets
 * this frame and can read those settings via getSettings.
 */
package install;

import install.panels.AgentDetectorPanel;
import install.utils.EnvHelper;

import java.util.Properties;

public class AgentInstallGUI extends InstallerJFrame {
    private static final long serialVersionUID = 1L;
    private Properties settings;

    public AgentInstallGUI() {
       String installPath = EnvHelper.getInstallPath();
       String suffix = System.getProperty("bnator.suffix", "");
       settings = new Properties();
       settings.setProperty("bnator.suffix", suffix);
       // With suffix "x" and path P, temp.installPath becomes P_x; an empty suffix leaves P
       // unchanged.
       settings.setProperty("temp.installPath", installPath + (suffix.length() > 0 ? "_" + suffix : ""));


        setPanel(new AgentDetectorPanel(this));
    }

    @Override
    protected String getFrameTitle() {
        return "B*Nator Agent setup";
    }

    @Override
    public Properties getSettings() {
        return settings;
    }
}
