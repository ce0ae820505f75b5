/*
 * Swing form for the installer's SQL connection settings: host, one of three authentication modes,
 * user, password and Windows domain. updatePanel copies the sql* properties into the controls and
 * picks the mode from the keys present. validateSettings marks empty required fields red.
 * updateSettings writes the controls back and removes keys the chosen mode does not use. The
 * mode's combo index drives every branch. setFieldEditability runs on each combo action and after
 * loading, and locks and blanks the fields the current mode ignores.
 */
package install.settings;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

public class DatabasePanel extends SettingsPanel {
	private static final long serialVersionUID = 1L;
	private JTextField hostField;
	/**
	 * Each Border field holds the control's original border, captured in the constructor, so
	 * validateSettings can put it back after marking the field red.
	 */
	private Border hostFieldBorder;
	private JComboBox authTypes; 
	private JTextField userField;
	private Border userFieldBorder;
	private JPasswordField passField;
	private Border passFieldBorder;
	private JTextField domainField;
	private Border domainFieldBorder;

	public DatabasePanel() {
		super("SQL Settings");
		// Starts at -1 because each row increments before use, so the host row lands at grid row 0
		// and the rest follow in order.
		int row = -1;
		// Host
		JLabel label = new JLabel("SQL server hostname");
		row++;
		add(label, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(1,1,1,1), 0, 0));
		hostField = new JTextField();
		// Only the fields in column 1 get weightx 1, so extra width goes to them while labels and
		// help marks stay at preferred size.
		add(hostField, new GridBagConstraints(1, row, 1, 1, 1, 0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(1,1,1,1), 0, 0));
		JLabel hostHelpLabel = new JLabel("?");
		hostHelpLabel.setToolTipText("SQL database host");
		add(hostHelpLabel, new GridBagConstraints(2, row, 1, 1, 0, 0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(1,1,1,1), 0, 0));
		hostFieldBorder = hostField.getBorder();	
		// authTypes
		JLabel label1 = new JLabel("Database authentication");
		row++;
		add(label1, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(1,1,1,1), 0, 0));
		// The index order is what every method branches on: 0 is SQL login, 1 is Windows user and
		// password with a domain, and 2 is single sign-on.
		authTypes = new JComboBox(new Object[] { "SQL", "Windows Authentication (Username and Password)", "Windows Authentication (Single Sign-on)"});
		// Reapplies editability whenever a mode is picked, so switching to single sign-on clears
		// user, password and domain at once.
		authTypes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setFieldEditability();
			}			
		});
		add(authTypes, new GridBagConstraints(1, row, 1, 1, 0, 0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(1,1,1,1), 0, 0));	
		// User
		JLabel label2 = new JLabel("B*Nator username");
		row++;
		add(label2, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(1,1,1,1), 0, 0));
		userField = new JTextField();
		add(userField, new GridBagConstraints(1, row, 1, 1, 1, 0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(1,1,1,1), 0, 0));
		JLabel userHelpLabel = new JLabel("?");
		userHelpLabel.setToolTipText("SQL user for B*Nator database access");
		add(userHelpLabel, new GridBagConstraints(2, row, 1, 1, 0, 0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(1,1,1,1), 0, 0));
		userFieldBorder = userField.getBorder();
		// User password
		JLabel label3 = new JLabel("B*Nator user password");
		row++;
		add(label3, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(1,1,1,1), 0, 0));
		passField = new JPasswordField();
		add(passField, new GridBagConstraints(1, row, 1, 1, 1, 0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(1,1,1,1), 0, 0));
		JLabel userPassHelpLabel = new JLabel("?");
		userPassHelpLabel.setToolTipText("Password for the B*Nator SQL user");
		add(userPassHelpLabel, new GridBagConstraints(2, row, 1, 1, 0, 0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(1,1,1,1), 0, 0));
		passFieldBorder = passField.getBorder();
		// Domain (Windows)
		JLabel label4 = new JLabel("Windows Domain");
		row++;
		add(label4, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(1,1,1,1), 0, 0));
		domainField = new JTextField();
		add(domainField, new GridBagConstraints(1, row, 1, 1, 1, 0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(1,1,1,1), 0, 0));
		JLabel domainFieldHelpLabel = new JLabel("?");
		domainFieldHelpLabel.setToolTipText("Windows Domain name for authentication");
		add(domainFieldHelpLabel, new GridBagConstraints(2, row, 1, 1, 0, 0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(1,1,1,1), 0, 0));
		domainFieldBorder = domainField.getBorder();
	}
	
	
	/**
	 * Mode 0 clears and locks the domain, mode 1 unlocks it, and mode 2 clears and locks user,
	 * password and domain; the host field is never touched here.
	 */
	private void setFieldEditability() {
		int authType = authTypes.getSelectedIndex();
		
		if (authType == 0 || authType == 1) {
			userField.setEditable(true);
			passField.setEditable(true);
			if (authType == 0) {
				domainField.setEditable(false);
				domainField.setText("");
			} else if (authType == 1) {
				domainField.setEditable(true);
			}				
		} else {
			userField.setEditable(false);
			userField.setText("");
			passField.setEditable(false);
			passField.setText("");
			domainField.setEditable(false);			
			domainField.setText("");
		}
		this.doLayout();
	}

	@Override
	public void updatePanel(Properties settings) {
		// A key absent from settings leaves the matching control as it was rather than blanking
		// it.
		if (settings.containsKey("sqlHost")) {
			hostField.setText(settings.getProperty("sqlHost"));
		}
		if (settings.containsKey("sqlUser")) {
			userField.setText(settings.getProperty("sqlUser"));
		}
		if (settings.containsKey("sqlPass")) {
			passField.setText(settings.getProperty("sqlPass"));
		}
		if (settings.containsKey("sqlDomain")) {
			domainField.setText(settings.getProperty("sqlDomain"));
		}		
		
		// Infers the auth mode from which keys are present. A domain means index 1. Host plus
		// password without a domain means index 0. Host without user or password means index 2.
		// Any other case leaves the current selection.
		if (settings.containsKey("sqlDomain")) {
			authTypes.setSelectedIndex(1);
		} else if (!settings.containsKey("sqlDomain") && settings.containsKey("sqlHost") && 
				settings.containsKey("sqlPass")) {
			// Example: {sqlHost, sqlUser, sqlPass} has no domain but has host and password, so
			// index 0; {sqlHost} alone gives index 2.
			authTypes.setSelectedIndex(0);
		} else if (settings.containsKey("sqlHost") && !settings.containsKey("sqlUser") &&
				!settings.containsKey("sqlPass")) {
			authTypes.setSelectedIndex(2);
		}
		
        // Called explicitly so field states follow the mode even when no branch above changes the
        // selection; with index 2 this also blanks any user and password just loaded.
        setFieldEditability();
	}
	
	@Override
	public void updateSettings(Properties settings) {
		// The host is always written; the other keys depend on the mode, and unused ones are
		// removed so values already in settings do not remain.
		int authType = authTypes.getSelectedIndex();
		
		settings.setProperty("sqlHost", hostField.getText());
		if (authType == 0 || authType == 1) {
			settings.setProperty("sqlUser", userField.getText());
			settings.setProperty("sqlPass", new String(passField.getPassword()));
			if (authType == 0){
				settings.remove("sqlDomain");
			} else if (authType == 1) {
				settings.setProperty("sqlDomain", new String(domainField.getText()));
			}			
		} else {
			settings.remove("sqlUser");
			settings.remove("sqlPass");
			settings.remove("sqlDomain");
			// Shown on every call in mode 2, because single sign-on needs configuration that this
			// panel does not write.
			JOptionPane.showMessageDialog(this, "Using Single Sign-on requires manual configuration\n" +
                    "of B*Nator Monitor and Apache Tomcat Services!\n\n" +
                    "Refer to installation manual for further information.");			
		}
	}
	
	@Override
	public String validateSettings() {
		// Builds one newline-ended line per empty required field and returns null when there are
		// none. Example: mode 1 with an empty host and domain returns two lines and leaves both
		// red; filling them restores their saved borders on the next call.
		int authType = authTypes.getSelectedIndex();		
		String message = "";

		if (hostField.getText().length() < 1) {
			hostField.setBorder(new LineBorder(Color.RED, 1));
			message += "SQL database hostname not entered\n";
		} else {
			hostField.setBorder(hostFieldBorder);
		}
		
		// User, password and domain are checked only in the modes that use them; in mode 2 only
		// the host is required.
		if (authType == 0 || authType == 1) {
			if (userField.getText().length() < 1) {
				userField.setBorder(new LineBorder(Color.RED, 1));
				message += "SQL database user not entered\n";
			} else {
				userField.setBorder(userFieldBorder);
			}
			if (passField.getPassword().length < 1) {
				passField.setBorder(new LineBorder(Color.RED, 1));
				message += "SQL database user's password not entered\n";
			} else {
				passField.setBorder(passFieldBorder);
			}
			if (authType == 1) {
				if (domainField.getText().length() < 1) {
					domainField.setBorder(new LineBorder(Color.RED, 1));
					message += "Windows Domain not entered\n";
				} else {
					domainField.setBorder(domainFieldBorder);
				}
			}
		}			
		
		return (message.length() == 0 ? null : message);
	}
	
	/**
	 * Only the five input controls are toggled; the labels and the panel itself stay as they are.
	 */
	@Override
	public void disable() {
		hostField.setEnabled(false);
		authTypes.setEnabled(false);
		userField.setEnabled(false);
		passField.setEnabled(false);
		domainField.setEnabled(false);
	}
	
	/**
	 * Enabling is separate from editability, so fields locked by setFieldEditability stay
	 * read-only after this.
	 */
	@Override
	public void enable() {
		hostField.setEnabled(true);
		authTypes.setEnabled(true);
		userField.setEnabled(true);
		passField.setEnabled(true);
		domainField.setEnabled(true);
	}
}
