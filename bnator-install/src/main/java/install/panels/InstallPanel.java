/*
 * Shows the last installer step: the subclass's settings panels are stacked above a progress text
 * area. Each settings panel is first filled from the frame's shared settings. Start validates
 * every panel and, only if all pass, writes their values back into the settings. It then runs the
 * install process on a separate thread. That process reports progress through addMessage, which
 * this class provides as the MessageCallback. A failure re-enables the controls and relabels the
 * Next button "restart".
 */
package install.panels;

import install.InstallerJFrame;
import install.InstallerRunnable;
import install.settings.SettingsPanel;
import install.utils.MessageCallback;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public abstract class InstallPanel extends InstallerJPanel implements MessageCallback
{
	private static final long serialVersionUID = 1L;

	private InstallerJFrame frame;
	private InstallerRunnable installProcess;
	private List<SettingsPanel> panels;
	private JTextArea progressTextArea;

	public InstallPanel(InstallerJFrame frame, InstallerRunnable installProcess)
	{
		super(frame);
		this.frame = frame;
		this.installProcess = installProcess;

		// Settings panels fill content rows starting at 1, in list order. The progress area takes
		// the row after the last settings panel and gets the vertical stretch.
		int pos = 1;
		panels = getSettingsPanels();
		for (SettingsPanel panel : panels)
		{
			panel.updatePanel(frame.getSettings());
			getContentPanel().add(
				panel,
					new GridBagConstraints(0, pos++, 4, 1, 1.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(1, 1, 1, 1), 0, 0));
		}

		// progress text area
		{
			progressTextArea = new JTextArea();
			JScrollPane scrollPane = new JScrollPane(progressTextArea);
			getContentPanel().add(
				scrollPane,
					new GridBagConstraints(0, pos++, 4, 1, 1.0, 1.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(1, 1, 1, 1), 0, 0));
		}

		getBackButton().addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				frame.setPanel(getPreviousPanel(frame));
			}
		});
		getNextButton().setText("start");
		getNextButton().addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				String message = "";
				boolean doReturn = false;
				// Every panel is validated, not just up to the first failure, so the warning lists
				// each problem on its own line. A null result means the panel is valid.
				for (SettingsPanel panel : panels)
				{
					String panelMessage = panel.validateSettings();
					if (panelMessage != null)
					{
						message += "\n" + panelMessage;
						doReturn = true;
					}
				}
				if (doReturn)
				{
					JOptionPane.showMessageDialog(InstallPanel.this,
						"configuration problem:\n" + message, "warning",
							JOptionPane.WARNING_MESSAGE);
					return;
				}

				// Settings are written only after all panels have passed, so a failed validation
				// leaves the shared settings untouched.
				for (SettingsPanel panel : panels)
					panel.updateSettings(frame.getSettings());
				getBackButton().setEnabled(false);
				getNextButton().setEnabled(false);
				getCancelButton().setEnabled(false);
				clearStatusText();
				startInstallation();
			}
		});
	}
	
	protected abstract InstallerJPanel getPreviousPanel(InstallerJFrame frame);
	
	protected abstract List<SettingsPanel> getSettingsPanels();

	protected void startInstallation()
	{
		// installProcess.run blocks until the installation ends. Running it on its own thread
		// keeps the event thread free while progress messages come in.
		new Thread()
		{
			public void run()
			{
				try
				{
					getBackButton().setEnabled(false);
					getNextButton().setEnabled(false);
					getCancelButton().setEnabled(false);
					for (SettingsPanel panel : panels)
						panel.disable();
					installProcess.run(InstallPanel.this, frame.getSettings());
					// The relabelled button still closes the frame through the base class
					// listener.
					getCancelButton().setText("finish");
					getCancelButton().setEnabled(true);
				}
				catch (Exception e)
				{
					// Pressing "restart" goes through the same Next listener, so the panels are
					// validated again before a new thread starts.
					addMessage("", true);
					addMessage("problems encountered. stopping installation",
						true);
					getNextButton().setEnabled(true);
					getNextButton().setText("restart");
					getCancelButton().setEnabled(true);
					for (SettingsPanel panel : panels)
						panel.enable();
				}
			}
		}.start();
	}

	public void clearStatusText()
	{
		progressTextArea.setText("");
	}

	/**
	 * The install process calls this through the callback; messages are appended in call order.
	 */
	public void addMessage(String newLine, boolean onNewLine)
	{
		progressTextArea.append((onNewLine ? System
				.getProperty("line.separator") : "") + newLine);
	}
}
