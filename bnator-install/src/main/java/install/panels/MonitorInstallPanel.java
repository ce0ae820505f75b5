/*
 * Sets up the install step with the database settings panel followed by the Tomcat settings panel.
 * This order is the top-to-bottom layout order and the order in which validation messages are
 * listed. Back returns to a new detector step, so detection runs again before the user can
 * continue.
 */
package install.panels;

import install.InstallerJFrame;
import install.InstallerRunnable;
import install.settings.DatabasePanel;
import install.settings.SettingsPanel;
import install.settings.TomcatPanel;

import java.util.LinkedList;
import java.util.List;

public class MonitorInstallPanel extends InstallPanel
{
	private static final long serialVersionUID = 1L;

	public MonitorInstallPanel(InstallerJFrame frame, InstallerRunnable installProcess)
	{
		super(frame, installProcess);
	}

	@Override
	protected List<SettingsPanel> getSettingsPanels() {
        List<SettingsPanel> panels = new LinkedList<SettingsPanel>();
        panels.add(new DatabasePanel());
        panels.add(new TomcatPanel());
	    return panels;
	}

	@Override
	protected InstallerJPanel getPreviousPanel(InstallerJFrame frame)
	{
		return new MonitorDetectorPanel(frame);
	}
}
