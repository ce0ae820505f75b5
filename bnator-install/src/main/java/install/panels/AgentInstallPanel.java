/*
 * Install step for the agent: it runs the given install or update process, links Back to a fresh
 * agent detector panel, and offers communication and proxy settings.
 */
package install.panels;

import install.InstallerJFrame;
import install.InstallerRunnable;
import install.settings.CommunicationPanel;
import install.settings.ProxyPanel;
import install.settings.SettingsPanel;

import java.util.ArrayList;
import java.util.List;

public class AgentInstallPanel extends InstallPanel {

	private static final long serialVersionUID = 1L;
	
	public AgentInstallPanel(InstallerJFrame frame, InstallerRunnable installProcess) {
		super(frame, installProcess);
	}

	@Override
	protected InstallerJPanel getPreviousPanel(InstallerJFrame frame) {
		return new AgentDetectorPanel(frame);
	}
	
	@Override
	protected List<SettingsPanel> getSettingsPanels() {
		// Built fresh on each call, communication first, then proxy.
		List<SettingsPanel> panels = new ArrayList<SettingsPanel>();
		panels.add(new CommunicationPanel());
		panels.add(new ProxyPanel());
		return panels;
	}

}
