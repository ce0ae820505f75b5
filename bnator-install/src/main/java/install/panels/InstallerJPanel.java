/*
 * Provides the base layout for each installer page. A content panel fills the top row across four
 * columns, and a button row sits below it with back, next, a stretching spacer and cancel.
 * Subclasses put their components into the content panel and attach their own back and next
 * listeners. Cancel always closes the frame.
 */
package install.panels;

import install.InstallerJFrame;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

public class InstallerJPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	private JPanel contentPanel;
	private JButton backButton;
	private JButton nextButton;
	private JButton cancelButton;

	public InstallerJPanel(final InstallerJFrame frame)
	{
		setLayout(new GridBagLayout());
		setBorder(new LineBorder(Color.BLACK, 1));

		// contentPanel
		{
			contentPanel = new JPanel();
			contentPanel.setLayout(new GridBagLayout());
			// The content panel takes all of the extra height (weighty 1.0), so the button row
			// keeps its natural height.
			add(
				contentPanel,
					new GridBagConstraints(0, 0, 4, 1, 1.0, 1.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(1, 1, 1, 1), 0, 0));
		}

		// button panel
		{
			backButton = new JButton("back");
			add(
				backButton,
					new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.NONE,
							new Insets(1, 1, 1, 1), 0, 0));
			nextButton = new JButton("next");
			add(
				nextButton,
					new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.NONE,
							new Insets(1, 1, 1, 1), 0, 0));
			// The spacer's weightx of 1.0 takes all of the extra width. This keeps back and next
			// at the left and pushes cancel to the right edge.
			JLabel spacer = new JLabel();
			add(
				spacer,
					new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.NONE,
							new Insets(1, 1, 1, 1), 0, 0));
			cancelButton = new JButton("cancel");
			add(
				cancelButton,
					new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.NONE,
							new Insets(1, 1, 1, 1), 0, 0));
			// This listener stays attached even when subclasses relabel the button "finish" or
			// "close", so those labels still close the frame.
			cancelButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					frame.close();
				}
			});

		}
	}

	protected JPanel getContentPanel()
	{
		return contentPanel;
	}

	protected JButton getBackButton()
	{
		return backButton;
	}

	protected JButton getNextButton()
	{
		return nextButton;
	}

	protected JButton getCancelButton()
	{
		return cancelButton;
	}
}
