/*
 * Sets up the detector step for the B*Nator product. It looks for conf/BNator.properties under the
 * chosen directory. It then moves to a MonitorInstallPanel that runs an UpdateRunnable when that
 * file was found, or a NewInstallationRunnable when it was not.
 */
package install.panels;

import install.InstallerJFrame;
import install.NewInstallationRunnable;
import install.UpdateRunnable;

import java.io.File;

class MonitorDetectorPanel extends DetectorPanel
{
    private static final long serialVersionUID = 1L;

    MonitorDetectorPanel(InstallerJFrame frame)
    {
        super(frame);
    }

    @Override
    protected String getConfigPath()
    {
        // File.separator makes the relative path match the platform's directory separator.
        return "conf" + File.separator + "BNator.properties";
    }

    @Override
    protected InstallerJPanel getInstallPanel(InstallerJFrame frame, boolean update)
    {
        if (!update)
            return new MonitorInstallPanel(frame, new NewInstallationRunnable());
        return new MonitorInstallPanel(frame, new UpdateRunnable());
    }

    @Override
    protected InstallerJPanel getPreviousPanel(InstallerJFrame frame)
    {
        // Back rebuilds this same step, which clears the path field edits and the detection state.
        return new MonitorDetectorPanel(frame);
    }

    @Override
    protected String getProductName()
    {
        return "B*Nator";
    }
}
