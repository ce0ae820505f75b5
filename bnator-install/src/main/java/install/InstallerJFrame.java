/*
 * The base installer window fixes an 840 by 600 frame centered on the screen. It puts a white,
 * bordered logo panel in the left column of a grid-bag layout, and setPanel swaps step panels into
 * the right column. Closing the window goes through close, which shuts the shared logger before
 * exiting the JVM. Subclasses supply the title and the settings the panels share.
 */
package install;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

public abstract class InstallerJFrame extends JFrame {

	private static final long serialVersionUID = -6769277777367618822L;
	
	private JPanel mainPanel;
	private JPanel setupPanel;

	public InstallerJFrame() {
		Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();
		int x = (int) screensize.getWidth();
		int y = (int) screensize.getHeight();

		// Centering example: on a 1920 by 1080 screen the frame sits at (540, 240); on a screen
		// smaller than 840 by 600 the offsets go negative.
		x = (x - 840) / 2;
		y = (y - 600) / 2;

		// getFrameTitle is abstract and is called from this superclass constructor before subclass
		// fields are initialized, so implementations must not depend on instance fields;
		// InstallGUI returns a constant.
		setTitle(getFrameTitle());
		setLocation(x, y);
		setSize(840, 600);
		// The default close is turned off so that the listener below decides what happens, and it
		// routes to close.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				close();
			}
		});

		mainPanel = new JPanel();
		mainPanel.setLayout(new GridBagLayout());

		JPanel logoPanel = new JPanel();
		logoPanel.setLayout(new GridBagLayout());
		logoPanel.setBackground(Color.WHITE);
		logoPanel.setPreferredSize(new Dimension(238, 100));
		logoPanel.setMinimumSize(new Dimension(238, 100));
		Border border = new LineBorder(Color.BLACK, 1);
		logoPanel.setBorder(border);

		URL logoURL = InstallerJFrame.class.getClassLoader().getResource("logo_small.gif");
		ImageIcon imageIcon = new ImageIcon(logoURL);
		JLabel label = new JLabel(imageIcon);

		logoPanel.add(label, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		// Column 0 gets horizontal weight 0 while setPanel gives column 1 weight 1.0, so extra
		// width goes to the step panel and the logo keeps its 238-pixel preferred width.
		mainPanel.add(logoPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		setContentPane(mainPanel);
		setResizable(true);
	}

	/**
	 * @return  the frameTitle
	 */
	protected abstract String getFrameTitle();

	/**
	 * @param panel  the panel to set
	 */
	public void setPanel(JPanel panel) {
		// Only the previous step panel is removed; the logo in column 0 stays.
		if (setupPanel != null) {
			mainPanel.remove(setupPanel);
		}
		mainPanel.add(panel, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		// Called after the component swap so that the new panel is laid out and shown.
		mainPanel.updateUI();
		setupPanel = panel;
	}

	public void close() {
		InstallLogger.getInstance().destroy();
		// Exits with status 0 whatever the outcome of the installation.
		System.exit(0);
	}
	
	/**
	 * @return  the settings
	 */
	public abstract Properties getSettings(); 
	
}
