/*
 * Edits the HTTP proxy host and port stored under http.proxyHost and http.proxyPort, with a
 * checkbox that switches the two text fields on and off. A field is enabled only when the checkbox
 * is both selected and itself enabled, and the listener, enable(), disable() and updatePanel each
 * keep to that rule. Unchecking the box removes both keys from the settings rather than storing
 * empty values.
 */
package install.settings;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class ProxyPanel extends SettingsPanel {
	private static final long serialVersionUID = 1L;
	private JCheckBox enableProxy = new JCheckBox("enable proxy");;
	private JTextField proxyNameField;
	private JTextField proxyPortField;
	
	public ProxyPanel() {
		super("Proxy settings");
		
		// Spans columns 0 to 3 so the checkbox sits above the host, colon and port cells of the
		// second row, with the help mark in column 4.
		add(enableProxy, new GridBagConstraints(0, 0, 4, 1, 1.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.BOTH, new Insets(1,1,1,1), 0, 0));
		enableProxy.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				proxyNameField.setEnabled(enableProxy.isSelected());
				proxyPortField.setEnabled(enableProxy.isSelected());
			}
		});
		
		add(new JLabel("proxy"),
				new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1,1,1,1), 0, 0));
		
		proxyNameField = new JTextField();
		// Host and port split the spare width 0.7 to 0.3.
		add(proxyNameField,
				new GridBagConstraints(1, 1, 1, 1, 0.7, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1,1,1,1), 0, 0));
		
		add(new JLabel(":"),
				new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1,1,1,1), 0, 0));
		
		proxyPortField = new JTextField();
		add(proxyPortField,
				new GridBagConstraints(3, 1, 1, 1, 0.3, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1,1,1,1), 0, 0));
		
		JLabel proxyHelpLabel = new JLabel("?");
		proxyHelpLabel.setToolTipText("proxy for internet connectivity");
		add(proxyHelpLabel,
				new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1,1,1,1), 0, 0));
	}
	
	@Override
	public void enable() {
		enableProxy.setEnabled(true);
		proxyNameField.setEnabled(enableProxy.isSelected());
		proxyPortField.setEnabled(enableProxy.isSelected());
	}
	
	@Override
	public void disable() {
		enableProxy.setEnabled(false);
		proxyNameField.setEnabled(false);
		proxyPortField.setEnabled(false);
	}

	@Override
	public void updatePanel(Properties settings) {
		// The proxy counts as on exactly when a host key is present; a port key alone leaves it
		// off.
		enableProxy.setSelected(settings.containsKey("http.proxyHost"));
		if(enableProxy.isSelected()) {
			proxyNameField.setText(settings.getProperty("http.proxyHost"));
			proxyPortField.setText(settings.getProperty("http.proxyPort"));
			// The checkbox's enabled state stands for the panel's, so loading settings into a
			// disabled panel leaves the fields disabled.
			proxyNameField.setEnabled(enableProxy.isEnabled());
			proxyPortField.setEnabled(enableProxy.isEnabled());
		}
		else {
			proxyNameField.setEnabled(false);
			proxyPortField.setEnabled(false);
		}
	}

	@Override
	public void updateSettings(Properties settings) {
		if(enableProxy.isSelected()) {
			settings.setProperty("http.proxyHost", proxyNameField.getText());
			settings.setProperty("http.proxyPort", proxyPortField.getText());
		}
		else {
			settings.remove("http.proxyHost");
			settings.remove("http.proxyPort");
		}
	}

	@Override
	public String validateSettings() {
		// The port is not checked, so any text, including an empty one, is accepted.
		return null;
	}

	
}
