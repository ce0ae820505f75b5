/*
 * Edits the single "bnator" setting, the base URL of the BNator installation, as one row of label,
 * text field and "?" tooltip. updatePanel fills the field from the settings or else from a JVM
 * system property with the same key, updateSettings writes the text back, and validateSettings
 * checks that it parses as a URL.
 */
package install.settings;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.io.IOException;
import java.net.URL;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class CommunicationPanel extends SettingsPanel {
	private static final long serialVersionUID = 1L;

	private JTextField urlField;
	
	/**
	 * Set once the URL came from a system property and never cleared, so enable() keeps the field
	 * locked from then on.
	 */
	private boolean bnatorUrlProperty;
	
	public CommunicationPanel() {
		super("Communication settings");
		
		add(new JLabel("BNator URL"),
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1,1,1,1), 0, 0));
		
		urlField = new JTextField();
		add(urlField,
				new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1,1,1,1), 0, 0));
		
		JLabel urlHelpLabel = new JLabel("?");
		urlHelpLabel.setToolTipText("URL of the BNator installation");
		add(urlHelpLabel,
				new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1,1,1,1), 0, 0));
	}
	
	@Override
	public void disable() {
		urlField.setEnabled(false);
	}
	
	@Override
	public void enable() {
		if(!bnatorUrlProperty) {
			urlField.setEnabled(true);
		}
	}

	@Override
	public void updatePanel(Properties settings) {
		if(settings.containsKey("bnator")) {
			this.urlField.setText(settings.getProperty("bnator"));
		}
		else if(System.getProperties().containsKey("bnator")){
			urlField.setText(System.getProperty("bnator"));
			bnatorUrlProperty = true;
			urlField.setEnabled(false);
		}
	}

	@Override
	public void updateSettings(Properties settings) {
		settings.setProperty("bnator", this.urlField.getText());
	}

	@Override
	public String validateSettings() {
		StringBuilder message = new StringBuilder();
		
		// Returns null when valid, else a newline-terminated message; an empty field fails because
		// new URL("") throws MalformedURLException, which is an IOException.
		try {
			new URL(urlField.getText());
		} catch (IOException e) {
			message.append("Invalid URL\n");
		}
		
		return message.length() == 0 ? null : message.toString();
	}
}
