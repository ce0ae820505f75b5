/*
 * The main installer window builds the starting settings from the install path and optional system
 * properties. It then shows the start panel, passing itself so later panels can reach those
 * settings through getSettings.
 */
package install;

import install.panels.StartPanel;
import install.utils.EnvHelper;

import java.util.Properties;

public class InstallGUI extends InstallerJFrame {
	private static final long serialVersionUID = 1;
	
	private Properties settings;
	
	public InstallGUI() { 
		String installPath = EnvHelper.getInstallPath();
		String suffix = System.getProperty("bnator.suffix", "");
		
		settings = new Properties();
		settings.setProperty("bnator.suffix", suffix);
		// With suffix "test" and install path P, the path becomes "P_test" and the default
		// database "BNator_test"; an empty suffix leaves both unchanged, and bnator.database
		// overrides the database name outright.
		settings.setProperty("temp.installPath", installPath + (suffix.length() > 0 ? ("_" + suffix) : ""));
		settings.setProperty("sqlDB", System.getProperty("bnator.database", "BNator" + (suffix.length() > 0 ? ("_" + suffix) : "")));
		settings.setProperty("tomcat.port", "8080");
		settings.setProperty("tomcat.admin", "admin");
		settings.setProperty("jmx.port", "13568");
		
		setPanel(new StartPanel(this)); 
	}

	@Override
	protected String getFrameTitle() {
		return "B*Nator setup";
	}

	/**
	 * @return  the settings
	 */
	@Override
	public Properties getSettings() {
		return settings;
	}
}
