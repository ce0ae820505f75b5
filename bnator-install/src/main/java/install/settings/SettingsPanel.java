/*
 * Abstract base for installer settings panels: it sets a GridBagLayout and a black titled border,
 * and each subclass loads, checks, stores, enables and disables its own controls against shared
 * Properties.
 */
package install.settings;

import java.awt.Color;
import java.awt.GridBagLayout;
import java.util.Properties;

import javax.swing.JPanel;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

public abstract class SettingsPanel extends JPanel {
	private static final long serialVersionUID = -1505237847807770560L;

	public SettingsPanel(String title) {
		setLayout(new GridBagLayout());
		setBorder(new TitledBorder(new LineBorder(Color.BLACK, 1), title));
	}

	public abstract void updatePanel(Properties settings);
	
	public abstract String validateSettings();
	
	public abstract void updateSettings(Properties settings);

	@Override
	public abstract void disable();

	@Override
	public abstract void enable();
}
