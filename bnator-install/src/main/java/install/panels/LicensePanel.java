/*
 * Shows two license pages in sequence, index 0 and then 1. Each page loads an HTML contract from
 * the classpath chosen by country, and Next stays disabled until the acceptance box is ticked.
 * Next on page 0 builds a new page 1, and Next on page 1 opens the detector step. Back on page 0
 * returns to the start panel, and Back on later pages builds the previous page. Because every move
 * constructs a new panel, going back or forward clears the acceptance box.
 */
package install.panels;

import install.InstallerJFrame;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

class LicensePanel extends InstallerJPanel
{
	private static final long serialVersionUID = 1L;

	LicensePanel(final InstallerJFrame frame, final String country,
		final int license)
	{
		super(frame);

		// license text panel
		{
			JEditorPane licenseEditorPane = new JEditorPane();

			String licenseName;
			// The file depends on the page index and the country group. For example, license 1
			// with "Canada" selects "support_contract_na.html", and license 0 with "France" falls
			// through to "license_contract_international.html".
			if (license == 0)
			{
				if ("Germany".equals(country) || "Switzerland".equals(country)
					|| "Austria".equals(country))
					licenseName = "AGB_BNator.html";
				else if ("United States of America".equals(country)
					|| "Canada".equals(country))
					licenseName = "license_contract_na.html";
				else
					licenseName = "license_contract_international.html";
			}
			else
			{
				if ("Germany".equals(country) || "Switzerland".equals(country)
					|| "Austria".equals(country))
					licenseName = "VPS_BNator.html";
				else if ("United States of America".equals(country)
					|| "Canada".equals(country))
					licenseName = "support_contract_na.html";
				else
					licenseName = "support_contract_international.html";
			}

			// The resource is looked up at the classpath root. If it is missing or fails to load,
			// the pane stays empty and no message is shown.
			URL licenseHtml = getClass().getClassLoader().getResource(licenseName);
			if (licenseHtml != null)
			{
				try
				{
					licenseEditorPane.setPage(licenseHtml);
				}
				catch (IOException e)
				{
					// ignore, license text stays empty
				}
			}
			JScrollPane licenseScrollPane = new JScrollPane(licenseEditorPane);
			getContentPanel().add(
				licenseScrollPane,
					new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(1, 1, 1, 1), 0, 0));
		}

		// accept license check box
		final JCheckBox agreeBox = new JCheckBox("I accept the above license");
		{
			agreeBox.setSelected(false);
			agreeBox.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// The button follows the box on every click, so unticking the box disables
					// Next again.
					getNextButton().setEnabled(agreeBox.isSelected());
				}
			});
			getContentPanel().add(
				agreeBox,
					new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
						GridBagConstraints.LINE_START, GridBagConstraints.BOTH,
							new Insets(1, 1, 1, 1), 0, 0));
		}

		// listeners
		getBackButton().addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (license == 0)
					frame.setPanel(new StartPanel(frame));
				else
					frame.setPanel(new LicensePanel(frame, country, license - 1));
			}
		});
		getNextButton().setEnabled(false);
		getNextButton().addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (license == 1)
					frame.setPanel(new MonitorDetectorPanel(frame));
				else
					frame.setPanel(new LicensePanel(frame, country, license + 1));
			}
		});
	}
}
