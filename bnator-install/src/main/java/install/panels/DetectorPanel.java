/*
 * Shows an installer step where the user picks an installation directory and then checks that
 * directory for an earlier installation before moving on. The first Next press copies the typed
 * path into the frame's shared settings and runs startDetector. If the subclass's config file
 * exists under that path, startDetector loads it into the same settings and sets the update flag.
 * The second Next press stores the settings' install path in system preferences and opens the
 * install panel that the subclass builds for that flag. Subclasses supply the product name, the
 * config file path and the neighbouring panels.
 */
package install.panels;

import install.InstallLogger;
import install.InstallerJFrame;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

abstract class DetectorPanel extends InstallerJPanel
{
	private static final long serialVersionUID = 1L;

	private static final String PREFERENCES_INSTALL_PATH_KEY = "bnator.installPath"; 
	
	private InstallerJFrame frame;

	private JTextArea detectorArea;

	/**
	 * Becomes true only when the config file is found during detection; getInstallPanel uses it to
	 * pick between an update and a new installation.
	 */
	private boolean update = false;

	/**
	 * Turns the Next button from "run detection" into "continue". It is set at the end of
	 * startDetector in every branch, so detection runs at most once per panel instance.
	 */
	private boolean doneDetector;

	DetectorPanel(InstallerJFrame frame)
	{
		super(frame);
		this.frame = frame;

		final JTextField pathField = new JTextField();
		// path panel
		{
			JPanel pathPanel = new JPanel();
			pathPanel.setLayout(new GridBagLayout());
			pathPanel.setBorder(new TitledBorder(new LineBorder(Color.BLACK, 1),
					"Path Settings"));

			// path label
			{
				pathPanel.add(new JLabel("Installation path"),
					new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(1, 1, 1, 1), 0, 0));
			}

			// path field
			{
			    // The field starts with the path saved by an earlier run under
			    // getPreferencesKey(). If nothing was saved there, it falls back to the
			    // temp.installPath setting.
			    Preferences preferences = Preferences.systemNodeForPackage(DetectorPanel.class);
			    pathField.setText(preferences.get(getPreferencesKey(), frame.getSettings().getProperty("temp.installPath")));
				pathPanel
						.add(pathField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH,
								new Insets(1, 1, 1, 1), 0, 0));
			}

			// path chooser button
			final JFileChooser pathChooser = new JFileChooser();
			{
				pathChooser
						.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				JButton pathChooserButton = new JButton("...");
				pathChooserButton.setPreferredSize(new Dimension(30, 19));
				pathChooserButton.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						int result = pathChooser.showOpenDialog(frame);
						if (result == JFileChooser.APPROVE_OPTION)
						{
							File file = pathChooser.getSelectedFile();
							pathField.setText(file.getAbsolutePath());
						}
					}
				});

				pathPanel.add(pathChooserButton,
					new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(1, 1, 1, 1), 0, 0));
			}

			// path help label
			{
				JLabel pathHelpLabel = new JLabel("?");
				pathHelpLabel.setToolTipText("installation directory for " + getProductName());
				pathPanel.add(pathHelpLabel, new GridBagConstraints(3, 0, 1, 1,
					0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
			}

			getContentPanel().add(
				pathPanel,
					new GridBagConstraints(0, 0, 4, 1, 1.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(1, 1, 1, 1), 0, 0));
		}

		// detector info area
		{
			detectorArea = new JTextArea();
			JScrollPane scrollPane = new JScrollPane(detectorArea);
			getContentPanel().add(
				scrollPane,
					new GridBagConstraints(0, 1, 4, 1, 1.0, 1.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(3, 3, 3, 3), 0, 0));
		}

		// button listeners
		getBackButton().addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				frame.setPanel(getPreviousPanel(frame));
			}
		});
		getNextButton().addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// After detection, Next saves the temp.installPath setting, not the field text.
				// Edits made to the field after detection are therefore not stored.
				if (doneDetector)
				{
				    // save preferences for new installation path
				    Preferences preferences = Preferences.systemNodeForPackage(DetectorPanel.class);
				    preferences.put(getPreferencesKey(), frame.getSettings().getProperty("temp.installPath"));

				    frame.setPanel(getInstallPanel(frame, update));
				}
				else
				{
					// The path goes into the settings first because startDetector reads it from
					// there, not from the field.
					frame.getSettings().setProperty("temp.installPath",
						pathField.getText());
					startDetector();
				}
			}
		});
	}
	
	/**
	 * Builds a preferences key so that installs with different suffixes remember separate paths.
	 * For example, suffix "test" gives "bnator.installPath.test", and an empty suffix gives the
	 * bare key. The bnator.suffix setting must be present.
	 */
	private String getPreferencesKey()
	{
	    String suffix = frame.getSettings().getProperty("bnator.suffix");
	    return PREFERENCES_INSTALL_PATH_KEY + (suffix.length() > 0 ? "." + suffix : "");
	}

	protected abstract InstallerJPanel getPreviousPanel(InstallerJFrame frame);

	protected abstract InstallerJPanel getInstallPanel(InstallerJFrame frame, boolean update);

	void startDetector()
	{
		// The first status line gets no leading separator, so the area does not open with a blank
		// line.
		addDetectorStatusText("Searching for installed " + getProductName() + " ...", false);
		File bnatorDir = new File(frame.getSettings().getProperty(
			"temp.installPath"));
		if (bnatorDir.exists() && bnatorDir.isDirectory())
		{
			InstallLogger.getInstance().log("Found " + getProductName() + " directory");
			addDetectorStatusText("found " + getProductName() + " directory");

			addDetectorStatusText("looking for old configuration files");
			// The config path from the subclass is resolved relative to the chosen directory.
			File propFile = new File(bnatorDir, getConfigPath());
			if (propFile.exists() && propFile.isFile())
			    update = true;
			if (update)
			{
				InstallLogger.getInstance().log("found " + getProductName() + " configuration files");
				addDetectorStatusText("found " + getProductName() + " configuration files");
				try
				{
					FileInputStream fiStream = new FileInputStream(propFile);
					try
					{
						// Loads the old configuration into the frame's shared settings, so the
						// install panel and its settings panels start from the imported values.
						frame.getSettings().load(fiStream);
					}
					finally
					{
						// The stream is closed even when load throws.
						fiStream.close();
					}

					InstallLogger.getInstance().log("imported configuration");
					addDetectorStatusText("imported configuration");
					getNextButton().setEnabled(true);
				}
				catch (Exception e)
				{
					InstallLogger.getInstance().log("problem importing configuration");
					InstallLogger.getInstance().log(e.getMessage());
					addDetectorStatusText("problem importing configuration");
					getNextButton().setEnabled(false);
					getCancelButton().setText("close");
				}
			}
			else
			{
				addDetectorStatusText(getProductName() + " configuration file not found");
				addDetectorStatusText("Ready for new installation");
				getNextButton().setEnabled(true);
			}
		}
		else
		{
			InstallLogger.getInstance().log(getProductName() + " directory not found");
			InstallLogger.getInstance().log("Ready for new installation");
			addDetectorStatusText(getProductName() + " directory not found");
			addDetectorStatusText("Ready for new installation");
			// A missing directory counts as a fresh install rather than an error; the installer is
			// expected to create it.
			getNextButton().setEnabled(true);
		}

		// This is reached in every branch, including a failed import, so the next Next press
		// always proceeds to the install panel whenever the button is enabled.
		doneDetector = true;
	}

	protected abstract String getProductName();
	
	protected abstract String getConfigPath();
	
	private void addDetectorStatusText(String newLine)
	{
		addDetectorStatusText(newLine, true);
	}

	/**
	 * When onNewLine is true, the platform line separator is prepended, so each message starts its
	 * own line after the previous one.
	 */
	private void addDetectorStatusText(String newLine, boolean onNewLine)
	{
		detectorArea.append((onNewLine ? System
				.getProperty("line.separator") : "")
				+ newLine);
	}
}
