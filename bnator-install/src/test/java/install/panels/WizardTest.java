/*
 * Drives the monitor and agent installer wizards in real Swing frames the way a user clicks
 * through them, checking which page follows each Next or Back click and what each page shows.
 * Every test runs its steps inside SwingUtilities.invokeAndWait on the event dispatch thread.
 * page() takes the first InstallerJPanel under the frame's content pane as the current page, and
 * find() looks up widgets by type with a depth-first search, so the assertions depend on component
 * order. Tests that need an existing install first write a properties file into a temporary
 * folder.
 */
package install.panels;

import static org.junit.Assert.*;

import install.AgentInstallGUI;
import install.AgentNewInstallationRunnable;
import install.AgentUpdateRunnable;
import install.InstallGUI;
import install.InstallerJFrame;
import install.UpdateRunnable;
import install.settings.CommunicationPanel;
import install.settings.DatabasePanel;
import install.settings.ProxyPanel;
import install.settings.TomcatPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.prefs.Preferences;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The installers' wizards of the monitor and the agent, driven through their frames and pages as a user
 * clicks them. Needs an X display: run under .ci/with-display (Xvfb).
 */
public class WizardTest {

	/**
	 * Each test gets a new folder that is deleted afterwards, so the installation paths used never
	 * exist from an earlier run.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Held in a field so that dispose() can close whichever frame the test built.
	 */
	private InstallerJFrame frame;

	@BeforeClass
	public static void needsDisplay() {
		// Fails the whole class before any frame is built when no display is available.
		assertFalse("no X display: run the build under .ci/with-display (Xvfb)", GraphicsEnvironment.isHeadless());
		// the system preferences root the pom names must exist, or Java falls back to java.home
		new File(System.getProperty("java.util.prefs.systemRoot"), ".systemPrefs").mkdirs();
	}

	@After
	public void dispose() throws Exception {
		SwingUtilities.invokeAndWait(() -> frame.dispose());
		// Removes the property that the agent test sets, so later tests start without a preset
		// monitor URL.
		System.clearProperty("bnator");
	}

	@Test
	public void monitorWizardGoesFromStartPageThroughBothLicencesAndDetectorToDatabaseAndTomcatSettings() throws Exception {
		// This path is never created, so the detector reports a new installation.
		String path = new File(tmp.getRoot(), "BNator").getPath();
		SwingUtilities.invokeAndWait(() -> {
			frame = new InstallGUI();
			frame.setVisible(true);
			StartPanel start = (StartPanel) page();
			assertFalse(start.getBackButton().isEnabled());
			// Germany leads to the AGB and VPS licence pages, Canada to the "_na" pair and "other
			// country" to the "_international" pair.
			find(start, JComboBox.class).setSelectedItem("Germany");
			start.getNextButton().doClick();
			acceptLicence("AGB_BNator.html");
			acceptLicence("VPS_BNator.html");

			MonitorDetectorPanel detector = (MonitorDetectorPanel) page();
			find(detector, JTextField.class).setText(path);
			detector.getNextButton().doClick();
			// The first Next click on the detector only checks the path and appends its findings
			// to the text area; the second click moves on.
			assertTrue(find(detector, JTextArea.class).getText().endsWith("B*Nator directory not found\nReady for new installation"));
			detector.getNextButton().doClick();
			// Leaving the detector stores the path in the system preferences, which is why
			// needsDisplay creates the preferences root.
			assertEquals(path, Preferences.systemNodeForPackage(DetectorPanel.class).get("bnator.installPath", null));

			MonitorInstallPanel install = (MonitorInstallPanel) page();
			assertNotNull(find(install, DatabasePanel.class));
			// With no imported configuration, the first text field of the Tomcat settings holds
			// the default port.
			assertEquals("8080", find(find(install, TomcatPanel.class), JTextField.class).getText());
			assertEquals("start", install.getNextButton().getText());
		});
	}

	@Test
	public void licenceTextsFollowTheCountryAndBackStepsThroughThem() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			frame = new InstallGUI();
			StartPanel start = (StartPanel) page();
			find(start, JComboBox.class).setSelectedItem("Canada");
			start.getNextButton().doClick();
			acceptLicence("license_contract_na.html");
			assertLicence("support_contract_na.html");
			// Back steps through the licence pages in reverse and then reaches the start page,
			// where a different country can be chosen.
			page().getBackButton().doClick();
			assertLicence("license_contract_na.html");
			page().getBackButton().doClick();

			find(page(), JComboBox.class).setSelectedItem("other country");
			page().getNextButton().doClick();
			acceptLicence("license_contract_international.html");
			assertLicence("support_contract_international.html");
		});
	}

	@Test
	public void monitorDetectorTakesAnExistingConfigurationAndChoosesTheUpdate() throws Exception {
		File dir = tmp.newFolder("BNator");
		// The port 8181 differs from the default 8080, so a match shows that the file was
		// imported.
		writeConfig(new File(dir, "conf/BNator.properties"), "sqlHost=dbhost\nsqlUser=bnator\nsqlPass=pw\ntomcat.port=8181\n");
		SwingUtilities.invokeAndWait(() -> {
			frame = new InstallGUI();
			frame.setPanel(new MonitorDetectorPanel(frame));
			InstallerJPanel detector = page();
			find(detector, JTextField.class).setText(dir.getPath());
			detector.getNextButton().doClick();
			assertTrue(find(detector, JTextArea.class).getText().endsWith("imported configuration"));
			detector.getNextButton().doClick();

			InstallPanel install = (InstallPanel) page();
			assertEquals("dbhost", find(find(install, DatabasePanel.class), JTextField.class).getText());
			assertEquals("8181", find(find(install, TomcatPanel.class), JTextField.class).getText());
			// The private installProcess field shows which install route the detector chose.
			assertTrue(installProcess(install) instanceof UpdateRunnable);
		});
	}

	@Test
	public void monitorDetectorTakesASingleSignOnConfigurationWithoutSqlLogin() throws Exception {
		File dir = tmp.newFolder("BNator");
		writeConfig(new File(dir, "conf/BNator.properties"), "sqlHost=dbhost\n");
		SwingUtilities.invokeAndWait(() -> {
			frame = new InstallGUI();
			frame.setPanel(new MonitorDetectorPanel(frame));
			InstallerJPanel detector = page();
			find(detector, JTextField.class).setText(dir.getPath());
			detector.getNextButton().doClick();
			detector.getNextButton().doClick();

			DatabasePanel database = find((InstallPanel) page(), DatabasePanel.class);
			// With only sqlHost in the file, the third entry (index 2) is selected and validation
			// reports no problem (null).
			assertEquals(2, find(database, JComboBox.class).getSelectedIndex());
			assertNull(database.validateSettings());
		});
	}

	@Test
	public void agentWizardGoesFromDetectorToCommunicationAndProxySettings() throws Exception {
		// as the web application's Web Start file hands it over
		System.setProperty("bnator", "http://monitor:8080");
		String path = new File(tmp.getRoot(), "BNator").getPath();
		SwingUtilities.invokeAndWait(() -> {
			frame = new AgentInstallGUI();
			frame.setVisible(true);
			AgentDetectorPanel detector = (AgentDetectorPanel) page();
			// The agent wizard opens directly on its detector, so Back is disabled there.
			assertFalse(detector.getBackButton().isEnabled());
			find(detector, JTextField.class).setText(path);
			detector.getNextButton().doClick();
			assertTrue(find(detector, JTextArea.class).getText().endsWith("B*Nator Agent directory not found\nReady for new installation"));
			detector.getNextButton().doClick();

			AgentInstallPanel install = (AgentInstallPanel) page();
			JTextField url = find(find(install, CommunicationPanel.class), JTextField.class);
			assertEquals("http://monitor:8080", url.getText());
			// The URL comes from the "bnator" system property and is shown read-only.
			assertFalse(url.isEnabled());
			ProxyPanel proxy = find(install, ProxyPanel.class);
			assertFalse(find(proxy, JCheckBox.class).isSelected());
			assertFalse(find(proxy, JTextField.class).isEnabled());
			assertTrue(installProcess(install) instanceof AgentNewInstallationRunnable);
		});
	}

	@Test
	public void agentDetectorTakesAnExistingAgentConfigurationAndChoosesTheAgentUpdate() throws Exception {
		File dir = tmp.newFolder("BNator");
		// Properties loading removes the backslash escapes, so the field shows the plain URL.
		writeConfig(new File(dir, "agent/conf/BNatorAgent.properties"), "bnator=http\\://old\\:8080\nhttp.proxyHost=proxy\nhttp.proxyPort=3128\n");
		SwingUtilities.invokeAndWait(() -> {
			frame = new AgentInstallGUI();
			InstallerJPanel detector = page();
			find(detector, JTextField.class).setText(dir.getPath());
			detector.getNextButton().doClick();
			detector.getNextButton().doClick();

			InstallPanel install = (InstallPanel) page();
			assertEquals("http://old:8080", find(find(install, CommunicationPanel.class), JTextField.class).getText());
			ProxyPanel proxy = find(install, ProxyPanel.class);
			// A stored proxy host turns the proxy checkbox on and fills in the host.
			assertTrue(find(proxy, JCheckBox.class).isSelected());
			assertEquals("proxy", find(proxy, JTextField.class).getText());
			assertTrue(installProcess(install) instanceof AgentUpdateRunnable);
		});
	}

	private void acceptLicence(String file) {
		assertLicence(file);
		InstallerJPanel licence = page();
		// Next stays disabled until the acceptance checkbox is clicked.
		assertFalse(licence.getNextButton().isEnabled());
		find(licence, JCheckBox.class).doClick();
		licence.getNextButton().doClick();
	}

	private void assertLicence(String file) {
		JEditorPane text = find((LicensePanel) page(), JEditorPane.class);
		// Matching "/" plus the name checks the loaded page without depending on where the
		// resources are stored.
		assertTrue(text.getPage().getPath().endsWith("/" + file));
	}

	/** the page the frame shows now */
	private InstallerJPanel page() {
		return find(frame.getContentPane(), InstallerJPanel.class);
	}

	/**
	 * Searches depth-first in child order and returns the first match, or null; a container of the
	 * wanted type is returned before its children are searched.
	 */
	private static <T extends Component> T find(Container container, Class<T> type) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c))
				return type.cast(c);
			if (c instanceof Container) {
				T found = find((Container) c, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private static Object installProcess(InstallPanel panel) {
		try {
			Field field = InstallPanel.class.getDeclaredField("installProcess");
			field.setAccessible(true);
			return field.get(panel);
		} catch (ReflectiveOperationException e) {
			// A renamed or missing field makes the test fail instead of returning null.
			throw new AssertionError(e);
		}
	}

	private static void writeConfig(File file, String content) throws Exception {
		// Creates the conf folders of the install directory the detector expects.
		file.getParentFile().mkdirs();
		try (FileWriter writer = new FileWriter(file)) {
			writer.write(content);
		}
	}
}
