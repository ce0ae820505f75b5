package install.panels;

import install.InstallerJFrame;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * First page of the monitor setup: the chosen country selects the licence texts shown next.
 */
public class StartPanel extends InstallerJPanel
{
	private static final long serialVersionUID = 1L;

	private static final String[] COUNTRIES = { "Germany", "Austria", "Switzerland",
		"United States of America", "Canada", "other country" };

	public StartPanel(final InstallerJFrame frame)
	{
		super(frame);

		getContentPanel().add(new JLabel("Welcome to the B*Nator setup."),
			new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.LINE_START,
				GridBagConstraints.NONE, new Insets(1, 1, 10, 1), 0, 0));
		getContentPanel().add(new JLabel("Country"),
			new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		final JComboBox countryBox = new JComboBox(COUNTRIES);
		getContentPanel().add(countryBox,
			new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.HORIZONTAL, new Insets(1, 1, 1, 1), 0, 0));

		// This is the first page of the monitor flow, so back has nothing to return to.
		getBackButton().setEnabled(false);
		getNextButton().addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				frame.setPanel(new LicensePanel(frame, (String) countryBox.getSelectedItem(), 0));
			}
		});
	}
}
