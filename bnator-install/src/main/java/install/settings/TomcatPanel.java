/*
 * Swing form for the Tomcat port, admin user and admin password. updatePanel fills port and admin
 * from the tomcat.* properties, validateSettings marks empty fields red and lists them, and
 * updateSettings writes all three back.
 */
package install.settings;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

public class TomcatPanel extends SettingsPanel {
	private static final long serialVersionUID = 5205521665603439290L;
	private JTextField tomcatPortField;
	private Border tomcatPortBorder;
	private JTextField tomcatAdminField;
	private Border tomcatAdminBorder;
	private JTextField tomcatPasswordField;
	private Border tomcatPasswordBorder;

	public TomcatPanel() {
		super("Tomcat settings");

		// One constraints object is reused with relative placement: each add goes right of the
		// last, and gridwidth REMAINDER ends the row, so gridwidth must go back to 1 before the
		// next row starts.
		GridBagConstraints c = new GridBagConstraints();
		c.gridwidth = 1;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(1, 1, 1, 1);
		
		c.anchor = GridBagConstraints.WEST;
		add(new JLabel("Tomcat port"), c);

		tomcatPortField = new JTextField(4);
		c.weightx = 1.0;
		// VERTICAL fill keeps the port field at its four-column preferred width instead of
		// stretching; fill goes back to BOTH for the help mark and every later component.
		c.fill = GridBagConstraints.VERTICAL;
		add(tomcatPortField, c);
		JLabel tomcatHelpLabel = new JLabel("?");
		tomcatHelpLabel.setToolTipText("port tomcat is running on");
		c.gridwidth = GridBagConstraints.REMAINDER; // end row
		c.weightx = 0.0;
		c.fill = GridBagConstraints.BOTH;
		add(tomcatHelpLabel, c);

		c.gridwidth = 1;
		add(new JLabel("Tomcat admin user"), c);
		tomcatAdminField = new JTextField();
		c.weightx = 1.0;
		add(tomcatAdminField, c);
		tomcatHelpLabel = new JLabel("?");
		tomcatHelpLabel.setToolTipText("admin user for tomcat (needs manager role)");
		c.gridwidth = GridBagConstraints.REMAINDER; // end row
		c.weightx = 0.0;
		add(tomcatHelpLabel, c);

		c.gridwidth = 1;
		add(new JLabel("Tomcat admin password"), c);
		tomcatPasswordField = new JPasswordField();
		c.weightx = 1.0;
		add(tomcatPasswordField, c);
		tomcatHelpLabel = new JLabel("?");
		tomcatHelpLabel.setToolTipText("admin password for tomcat");
		c.gridwidth = GridBagConstraints.REMAINDER; // end row
		c.weightx = 0.0;
		add(tomcatHelpLabel, c);

		// Borders are saved once the fields exist so validateSettings can restore them after
		// showing a red error border.
		tomcatPortBorder = tomcatPortField.getBorder();
		tomcatAdminBorder = tomcatAdminField.getBorder();
		tomcatPasswordBorder = tomcatPasswordField.getBorder();
	}
	
	@Override
	public void updatePanel(Properties settings) {
		// Only port and admin are loaded; the password field keeps whatever it already holds.
		if (settings.getProperty("tomcat.port") != null) {
			tomcatPortField.setText(settings.getProperty("tomcat.port"));
		}
		if (settings.getProperty("tomcat.admin") != null) {
			tomcatAdminField.setText(settings.getProperty("tomcat.admin"));
		}
	}

	@Override
	public void updateSettings(Properties settings) {
		settings.setProperty("tomcat.port", tomcatPortField.getText());
		settings.setProperty("tomcat.admin", tomcatAdminField.getText());
		// tomcat admin password is temporarily stored under temp.tomcat.password
		settings.setProperty("temp.tomcat.password", tomcatPasswordField.getText());
	}
	
	@Override
	public String validateSettings() {
		// Only emptiness is tested, so a non-numeric port passes; returns null when all three
		// fields are filled, otherwise one newline-ended line per empty field.
		String message = "";
		
		if (tomcatPortField.getText().length() < 1) {
			tomcatPortField.setBorder(new LineBorder(Color.RED, 1));
			message += "Tomcat port not entered\n";
		} else {
			tomcatPortField.setBorder(tomcatPortBorder);
		}
		if (tomcatAdminField.getText().length() < 1) {
			tomcatAdminField.setBorder(new LineBorder(Color.RED, 1));
			message += "Tomcat admin not entered\n";
		} else {
			tomcatAdminField.setBorder(tomcatAdminBorder);
		}
		if (tomcatPasswordField.getText().length() < 1) {
			tomcatPasswordField.setBorder(new LineBorder(Color.RED, 1));
			message += "Tomcat admin password not entered\n";
		} else {
			tomcatPasswordField.setBorder(tomcatPasswordBorder);
		}
		
		return (message.length() == 0 ? null : message);
	}
	
	/**
	 * Only the three input fields are toggled; labels and help marks stay as they are.
	 */
	@Override
	public void disable() {
		tomcatPortField.setEnabled(false);
		tomcatAdminField.setEnabled(false);
		tomcatPasswordField.setEnabled(false);
	}

	@Override
	public void enable() {
		tomcatPortField.setEnabled(true);
		tomcatAdminField.setEnabled(true);
		tomcatPasswordField.setEnabled(true);
	}
}
