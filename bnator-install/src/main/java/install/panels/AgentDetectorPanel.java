/*
 * Adapts the shared detector panel to the agent: a relative config path, a display name, and which
 * install panel opens next.
 */
package install.panels;

import install.InstallerJFrame;
import install.AgentNewInstallationRunnable;
import install.AgentUpdateRunnable;

public class AgentDetectorPanel extends DetectorPanel {
	
	private static final long serialVersionUID = 1L;
	
	public AgentDetectorPanel(InstallerJFrame frame) {
		super(frame);
		// Back stays disabled since getPreviousPanel returns null.
		getBackButton().setEnabled(false);
	}

	@Override
	protected String getConfigPath() {
		return "agent/conf/BNatorAgent.properties";
	}
	
	@Override
	protected InstallerJPanel getInstallPanel(InstallerJFrame frame, boolean update) {
		// False gives a new-installation process, true an update process, both in the same panel
		// type.
		if (!update) {
			return new AgentInstallPanel(frame, new AgentNewInstallationRunnable());
		}
		else {
			return new AgentInstallPanel(frame, new AgentUpdateRunnable());
		}
	}

	@Override
	protected InstallerJPanel getPreviousPanel(InstallerJFrame frame) {
		return null;
	}

	@Override
	protected String getProductName() {
		return "B*Nator Agent";
	}

}
