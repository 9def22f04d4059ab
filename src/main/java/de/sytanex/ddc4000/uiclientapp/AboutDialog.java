/*
 * Builds a fixed-size, non-resizable info dialog that shows a splash image above a centered bold
 * label. The label holds a version string read from a classpath resource and a date taken from the
 * last-modified time of a jar file in the working directory, or the current time when that file is
 * absent. The parent constructor builds the layout, fills the label, wires a click-to-close
 * listener and centers the dialog over its parent. The no-argument constructor only builds the
 * layout and title, so its label keeps the placeholder text.
 */
package de.sytanex.ddc4000.uiclientapp;

import de.tellara.kup.util.messages.Messages;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

@SuppressWarnings("serial")
public final class AboutDialog extends JDialog {

	/**
	 * Order matters here: initialize() must run first so the content pane and label exist before
	 * bindMouseListener collects the components and before the label text is set, and its setSize
	 * gives getWidth/getHeight the values used for centering.
	 */
	public AboutDialog(Frame parent) {
		super(parent);
		this.initialize();
		this.setTitle(Messages.getString("AboutDialog.title"));
		this.bindMouseListener();
		
		// This text is kept when the version resource is not found; when it is found, only its
		// first line is used.
		String version = "?.??";
		InputStream is = this.getClass().getResourceAsStream("/de/sytanex/ddc4000/uiclientapp/version.txt");
		if (is != null) {
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			try {
				version = br.readLine();
			}
			catch (IOException via) {
				via.printStackTrace();
			}
			finally {
				try {
					is.close();
				}
				catch (IOException via) {
				}
			}
		}
			
		// A relative path, so it resolves against the process working directory; when the program
		// is started from another directory, the current date is shown instead of the jar's date.
		File f = new File("ddc4000browser.jar");
		Date d;
		if (f.exists()) {
			d = new Date(f.lastModified());
		}
		else {
			d = new Date();
		}
		SimpleDateFormat sdf = new SimpleDateFormat(Messages.getString("AboutDialog.dateFormat"));
		this.versionDateLabel.setText(String.format(Messages.getString("AboutDialog.versionFormat"), version, sdf.format(d)));
		
		
		this.versionDateLabel.setFont(new Font(Font.DIALOG, Font.BOLD, 14));
		
		// set Location on center of parent
		Rectangle r = parent.getBounds();
		// Centers over the parent: a parent 1000 wide at x=100 with this 452-wide dialog gives x =
		// 100 + (1000-452)/2 = 374.
		this.setLocation(r.x + (r.width - this.getWidth()) / 2, r.y + (r.height - this.getHeight()) / 2); 
	}
	
	/**
	 * Closes the dialog on any click: the one listener is added to the content pane and to each of
	 * its direct children, which are the image panel and the version label, so a click on either
	 * also disposes the dialog.
	 */
	private void bindMouseListener() {
	Component[] comps = this.getContentPane().getComponents();	
	MouseListener ml = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				AboutDialog.this.dispose();
			}
		};
	this.getContentPane().addMouseListener(ml);			
	for (int i = 0; i < comps.length; i++) {
		comps[i].addMouseListener(ml);
	}
					
	}
	
	
	private JPanel rootContentPane = null;

	private JPanel kupPanel = null;

	private JLabel splashLabel = null;

	private JLabel versionDateLabel = null;

	/**
	 * This is the default constructor
	 */
	public AboutDialog() {
		super();
		this.initialize();
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
		this.setSize(new Dimension(452, 288));
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setResizable(false);
		this.setTitle("DDC4000 Browser - Info");
		this.setContentPane(this.getRootContentPane());
	}

	/**
	 * This method initializes rootContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getRootContentPane() {
		// Built lazily once, as one column with two rows: the image panel in row 0 anchored to the
		// top, and the version label in row 1 stretched horizontally with weighty 1 so that row
		// takes the spare height.
		if (this.rootContentPane == null) {
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.anchor = GridBagConstraints.NORTH;
			gridBagConstraints1.weighty = 1.0D;
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints1.insets = new Insets(16, 4, 16, 4);
			gridBagConstraints1.gridy = 1;
			this.versionDateLabel = new JLabel();
			this.versionDateLabel.setText("Versionsdatum");
			this.versionDateLabel.setHorizontalAlignment(SwingConstants.CENTER);
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.NORTH;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.insets = new Insets(4, 0, 0, 0);
			gridBagConstraints.gridx = 0;
			this.rootContentPane = new JPanel();
			this.rootContentPane.setLayout(new GridBagLayout());
			this.rootContentPane.add(this.getKupPanel(), gridBagConstraints);
			this.rootContentPane.add(this.versionDateLabel, gridBagConstraints1);
		}
		return this.rootContentPane;
	}

	/**
	 * This method initializes kupPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getKupPanel() {
		if (this.kupPanel == null) {
			this.splashLabel = new JLabel();
			this.splashLabel.setIcon(new ImageIcon(this.getClass().getResource("/de/sytanex/ddc4000/uiclientapp/images/splash.png")));
			this.kupPanel = new JPanel();
			this.kupPanel.setLayout(new GridBagLayout());
			this.kupPanel.add(this.splashLabel, new GridBagConstraints());
		}
		return this.kupPanel;
	}

}
