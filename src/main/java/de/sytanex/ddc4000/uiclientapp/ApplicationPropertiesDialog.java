/*
 * Builds a Swing settings dialog for the browser's connection, operating language and main-window
 * title, and either applies the entered values to the running browser or stores them in
 * ApplicationProperties. The parent-taking constructor first calls initialize, which assembles the
 * component tree through lazy getters that each create their widget once and cache it in a field.
 * It then swaps the built-in German texts for Messages lookups and fills the widgets from
 * DdcBrowser.theBrowser, ApplicationProperties and the parent frame. OK pushes the edited values
 * into the live browser and closes, Save writes them to the properties file without closing or
 * reconnecting, and Cancel or the window close button discard them.
 */
package de.sytanex.ddc4000.uiclientapp;

import de.sytanex.ddc4000.uiclient.util.Uties;
import de.tellara.kup.util.messages.Messages;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class ApplicationPropertiesDialog extends JDialog {

	/**
	 * Language codes offered in the combo box; they are added in list order, so an index here is
	 * also the item's index in the combo.
	 */
	private ArrayList<String> languages = new ArrayList<String>();

	/**
	 * Creates the dialog over aParent, shows the current settings in it and centres it on the
	 * parent.
	 */
	public ApplicationPropertiesDialog(JFrame aParent) {
		super(aParent);
		// Must run before the setText calls below, because the widget fields stay null until the
		// lazy getters have created them.
		initialize();
		setTitle(Messages.getString("ApplicationPropertiesDialog.title")); //$NON-NLS-1$
		// Each call overwrites the German default text set in the getters, so the labels follow
		// the current Messages locale.
		useHttpCheckBox.setText(Messages.getString("ApplicationPropertiesDialog.useHttpLabel")); //$NON-NLS-1$
		clientPlatformCheckBox.setText(Messages.getString("ApplicationPropertiesDialog.clientPlatformLabel")); //$NON-NLS-1$
		portLabel.setText(Messages.getString("ApplicationPropertiesDialog.portLabel")); //$NON-NLS-1$
		ipLabel.setText(Messages.getString("ApplicationPropertiesDialog.ipLabel")); //$NON-NLS-1$
		langLabel.setText(Messages.getString("ApplicationPropertiesDialog.langLabel")); //$NON-NLS-1$
		titleLabel.setText(Messages.getString("ApplicationPropertiesDialog.titleLabel")); //$NON-NLS-1$
		saveWinCheckBox.setText(Messages.getString("ApplicationPropertiesDialog.saveWinCheckBox")); //$NON-NLS-1$
		saveButton.setText(Messages.getString("ApplicationPropertiesDialog.saveButton")); //$NON-NLS-1$
		okButton.setText(Messages.getString("ApplicationPropertiesDialog.okButton")); //$NON-NLS-1$
		cancelButton.setText(Messages.getString("ApplicationPropertiesDialog.cancelButton")); //$NON-NLS-1$
		getRootPane().setDefaultButton(okButton);
		
		// Copying Cancel's size to OK after the localized texts are set gives both right-hand
		// buttons the same size.
		okButton.setPreferredSize(cancelButton.getPreferredSize());
		
		// Host, port and HTTP flag come from the live browser, not from the stored properties, so
		// the dialog shows the connection actually in use.
		ipTextField.setText(DdcBrowser.theBrowser.getActHost());
		portTextField.setText(String.valueOf(DdcBrowser.theBrowser.getActPort()));
		useHttpCheckBox.setSelected(DdcBrowser.theBrowser.getUseHttpDml());
		clientPlatformCheckBox.setSelected("QVGA".equals(ApplicationProperties.getClientPlatform()));
		// A null browser language means no operating language is forced: the checkbox starts
		// unchecked and the combo starts disabled.
		boolean useDdcLang = DdcBrowser.theBrowser.getLanguage() != null;
		langCheckBox.setSelected(useDdcLang);
		// The checkbox listener only reacts to user actions, so the combo's enabled state must be
		// set here to match the initial selection.
		langComboBox.setEnabled(useDdcLang);
		
		
		languages.add("de");
		languages.add("en");
		languages.add("fr");
		languages.add("it");
		languages.add("nl");
		languages.add("sv");
		languages.add("ru");
		languages.add("es");
		languages.add("pl");
		languages.add("cs");
		languages.add("hu");
		languages.add("bg");
		languages.add("lv");
		languages.add("lt");
		// Selects the entry equal to the browser's current language; if none matches or the
		// language is null, the combo keeps its default selection, the first added item, "de".
		for (int i = 0; i < languages.size(); i++) {
			String lang = languages.get(i);
			langComboBox.addItem(lang);
			if (lang.equals(DdcBrowser.theBrowser.getLanguage())) {
				langComboBox.setSelectedIndex(i);
			}
		}
		
		// The title field starts from the parent frame's present title rather than from a stored
		// value.
		titleTextField.setText(aParent.getTitle());
		saveWinCheckBox.setSelected(ApplicationProperties.getSaveWinDimension());
		
		Rectangle r = aParent.getBounds();
		// Centres the dialog on the parent using the 334x300 size set in initialize; for a parent
		// at x=100 with width 800, x becomes 100 + (800 - 334) / 2 = 333.
		setLocation(r.x + (r.width - getWidth()) / 2, r.y + (r.height - getHeight()) / 2);
	}

	/**
	 * Widget fields are created lazily by their getters; most stay null until initialize runs.
	 */
	private JPanel rootContentPane = null;
	private JPanel networkPanel = null;
	private JCheckBox useHttpCheckBox = null;
	private JCheckBox clientPlatformCheckBox = null;
	private JLabel ipLabel = null;
	private JTextField ipTextField = null;
	private JLabel portLabel = null;
	private JTextField portTextField = null;
	private JPanel actionPanel = null;
	private JButton okButton = null;
	private JButton cancelButton = null;
	private JButton saveButton = null;
	private JCheckBox langCheckBox = null;
	private JComboBox langComboBox = null;
	private JLabel langLabel = null;
	private JPanel windowPanel = null;
	private JLabel titleLabel = null;
	private JTextField titleTextField = null;
	private JCheckBox saveWinCheckBox = null;

	/**
	 * This is the default constructor
	 */
	public ApplicationPropertiesDialog() {
		super();
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		this.setSize(new Dimension(334, 300));
		this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		this.setTitle("DDC4000-Browser - Einstellungen");
		this.setContentPane(getRootContentPane());
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				ApplicationPropertiesDialog.this.dispose();
			}
		});
	}

	/**
	 * This method initializes rootContentPane	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getRootContentPane() {
		// Stacks three rows in one column: the network panel on row 0 takes all spare width and
		// height, the window panel on row 1 stretches only horizontally, and the button row sits
		// at the bottom.
		if (rootContentPane == null) {
			GridBagConstraints gbcWindowPanel = new GridBagConstraints();
			gbcWindowPanel.fill = GridBagConstraints.HORIZONTAL;
			gbcWindowPanel.gridy = 1;
			gbcWindowPanel.insets = new Insets(4, 4, 0, 4);
			gbcWindowPanel.gridx = 0;
			GridBagConstraints gbcActionPanel = new GridBagConstraints();
			gbcActionPanel.anchor = GridBagConstraints.SOUTH;
			gbcActionPanel.gridx = 0;
			gbcActionPanel.gridy = 2;
			gbcActionPanel.insets = new Insets(0, 4, 0, 4);
			gbcActionPanel.fill = GridBagConstraints.HORIZONTAL;
			GridBagConstraints gbcNetworkPanel = new GridBagConstraints();
			gbcNetworkPanel.fill = GridBagConstraints.BOTH;
			gbcNetworkPanel.gridx = 0;
			gbcNetworkPanel.gridy = 0;
			gbcNetworkPanel.weightx = 1.0;
			gbcNetworkPanel.weighty = 1.0;
			gbcNetworkPanel.insets = new Insets(4, 4, 0, 4);
			gbcNetworkPanel.anchor = GridBagConstraints.NORTH;
			rootContentPane = new JPanel();
			rootContentPane.setLayout(new GridBagLayout());
			rootContentPane.add(getNetworkPanel(), gbcNetworkPanel);
			rootContentPane.add(getWindowPanel(), gbcWindowPanel);
			rootContentPane.add(getActionPanel(), gbcActionPanel);
		}
		return rootContentPane;
	}

	/**
	 * This method initializes networkPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getNetworkPanel() {
		// Lays out a three-column grid: the two checkboxes span all columns, the IP and port
		// labels span columns 0 and 1 right-aligned, and the editors sit in column 2.
		if (networkPanel == null) {
			networkPanel = new JPanel();
			networkPanel.setLayout(new GridBagLayout());
			networkPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), Messages.getString("ApplicationPropertiesDialog.connTitle"), TitledBorder.LEFT, TitledBorder.TOP, new Font("Tahoma", Font.PLAIN, 11), Color.black)); //$NON-NLS-1$
			GridBagConstraints gbcUseHttpCheckBox = new GridBagConstraints();
			gbcUseHttpCheckBox.gridx = 0;
			gbcUseHttpCheckBox.fill = GridBagConstraints.HORIZONTAL;
			gbcUseHttpCheckBox.anchor = GridBagConstraints.CENTER;
			gbcUseHttpCheckBox.insets = new Insets(0, 4, 0, 0);
			gbcUseHttpCheckBox.weightx = 1.0;
			gbcUseHttpCheckBox.gridy = 0;
			// Spanning three columns lets the long checkbox text use the full panel width instead
			// of squeezing column 0.
			gbcUseHttpCheckBox.gridwidth = 3;
			networkPanel.add(getUseHttpCheckBox(), gbcUseHttpCheckBox);
			GridBagConstraints gbcClientPlatformCheckBox = new GridBagConstraints();
			gbcClientPlatformCheckBox.gridx = 0;
			gbcClientPlatformCheckBox.fill = GridBagConstraints.HORIZONTAL;
			gbcClientPlatformCheckBox.anchor = GridBagConstraints.CENTER;
			gbcClientPlatformCheckBox.insets = new Insets(0, 4, 0, 0);
			gbcClientPlatformCheckBox.weightx = 1.0;
			gbcClientPlatformCheckBox.gridy = 1;
			gbcClientPlatformCheckBox.gridwidth = 3;
			networkPanel.add(getClientPlatformCheckBox(), gbcClientPlatformCheckBox);
			GridBagConstraints gbcIpLabel = new GridBagConstraints();
			gbcIpLabel.anchor = GridBagConstraints.EAST;
			gbcIpLabel.gridy = 2;
			gbcIpLabel.insets = new Insets(4, 4, 0, 0);
			gbcIpLabel.gridwidth = 2;
			gbcIpLabel.gridx = 0;
			ipLabel = new JLabel();
			ipLabel.setText("IP-Adresse der Zentrale:");
			networkPanel.add(ipLabel, gbcIpLabel);
			GridBagConstraints gbcIpTextField = new GridBagConstraints();
			gbcIpTextField.fill = GridBagConstraints.HORIZONTAL;
			gbcIpTextField.anchor = GridBagConstraints.WEST;
			gbcIpTextField.gridx = 2;
			gbcIpTextField.gridy = 2;
			gbcIpTextField.insets = new Insets(4, 4, 0, 4);
			gbcIpTextField.weightx = 1.0;
			networkPanel.add(getIpTextField(), gbcIpTextField);
			GridBagConstraints gbcPortLabel = new GridBagConstraints();
			gbcPortLabel.anchor = GridBagConstraints.EAST;
			gbcPortLabel.gridy = 3;
			gbcPortLabel.insets = new Insets(4, 4, 0, 0);
			gbcPortLabel.gridwidth = 2;
			gbcPortLabel.gridx = 0;
			portLabel = new JLabel();
			portLabel.setText("Port-Nummer der Zentrale:");
			networkPanel.add(portLabel, gbcPortLabel);
			GridBagConstraints gbcPortTextField = new GridBagConstraints();
			// With fill NONE and ipadx 40 the port field keeps a short width of its preferred size
			// plus 40 pixels instead of stretching like the IP field.
			gbcPortTextField.fill = GridBagConstraints.NONE;
			gbcPortTextField.anchor = GridBagConstraints.WEST;
			gbcPortTextField.gridx = 2;
			gbcPortTextField.gridy = 3;
			gbcPortTextField.insets = new Insets(4, 4, 0, 4);
			gbcPortTextField.ipadx = 40;
			gbcPortTextField.weightx = 1.0;
			networkPanel.add(getPortTextField(), gbcPortTextField);
			// On the language row the checkbox alone takes column 0 and its label column 1, so the
			// checkbox itself carries no text and the label names it.
			GridBagConstraints gbcLangCheckBox = new GridBagConstraints();
			gbcLangCheckBox.gridx = 0;
			gbcLangCheckBox.anchor = GridBagConstraints.EAST;
			gbcLangCheckBox.insets = new Insets(4, 4, 0, 0);
			gbcLangCheckBox.weightx = 0.0D;
			gbcLangCheckBox.gridy = 4;
			networkPanel.add(getLangCheckBox(), gbcLangCheckBox);
			GridBagConstraints gbcLangLabel = new GridBagConstraints();
			gbcLangLabel.anchor = GridBagConstraints.EAST;
			gbcLangLabel.gridy = 4;
			gbcLangLabel.insets = new Insets(4, 4, 0, 0);
			gbcLangLabel.gridx = 1;
			langLabel = new JLabel();
			langLabel.setText("Sprache f\u00fcr Bedienung:");
			networkPanel.add(langLabel, gbcLangLabel);
			GridBagConstraints gbcLangComboBox = new GridBagConstraints();
			gbcLangComboBox.fill = GridBagConstraints.HORIZONTAL;
			gbcLangComboBox.anchor = GridBagConstraints.WEST;
			gbcLangComboBox.gridx = 2;
			gbcLangComboBox.gridy = 4;
			gbcLangComboBox.insets = new Insets(4, 4, 0, 4);
			gbcLangComboBox.weightx = 1.0;
			networkPanel.add(getLangComboBox(), gbcLangComboBox);
		}
		return networkPanel;
	}

	/**
	 * This method initializes ipTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getIpTextField() {
		if (ipTextField == null) {
			ipTextField = new JTextField();
		}
		return ipTextField;
	}

	/**
	 * This method initializes portTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getPortTextField() {
		if (portTextField == null) {
			portTextField = new JTextField();
		}
		return portTextField;
	}

	/**
	 * This method initializes actionPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getActionPanel() {
		if (actionPanel == null) {
			// Save sits at column 0 on the left; OK at column 1 has weightx 1 and anchors east, so
			// it absorbs the spare width and pushes OK and Cancel to the right edge.
			GridBagConstraints gbcSaveButton = new GridBagConstraints();
			gbcSaveButton.gridx = 0;
			gbcSaveButton.anchor = GridBagConstraints.WEST;
			gbcSaveButton.insets = new Insets(4, 4, 4, 0);
			gbcSaveButton.gridy = 0;
			GridBagConstraints gbcOkButton = new GridBagConstraints();
			gbcOkButton.anchor = GridBagConstraints.EAST;
			gbcOkButton.gridy = 0;
			gbcOkButton.insets = new Insets(4, 4, 4, 0);
			gbcOkButton.weightx = 1.0;
			gbcOkButton.gridx = 1;
			GridBagConstraints gbcCancelButton = new GridBagConstraints();
			gbcCancelButton.anchor = GridBagConstraints.EAST;
			gbcCancelButton.gridy = 0;
			gbcCancelButton.insets = new Insets(4, 4, 4, 4);
			gbcCancelButton.gridx = 2;
			actionPanel = new JPanel();
			actionPanel.setLayout(new GridBagLayout());
			actionPanel.add(getOkButton(), gbcOkButton);
			actionPanel.add(getCancelButton(), gbcCancelButton);
			actionPanel.add(getSaveButton(), gbcSaveButton);
		}
		return actionPanel;
	}

	/**
	 * Returns the Save button, whose handler only persists settings; it neither reconnects the
	 * browser nor closes the dialog.
	 */
	private JButton getSaveButton() {
		if (saveButton == null) {
			saveButton = new JButton();
			saveButton.setText("Speichern");
			saveButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The use-language flag is always stored, but the language code only when the
					// box is checked, so unchecking leaves the previously stored code in place.
					ApplicationProperties.setUseDdcLang(langCheckBox.isSelected());
					if (langCheckBox.isSelected()) {
						ApplicationProperties.setDdcLang((String) langComboBox.getSelectedItem());
					}
					ApplicationProperties.setUseHttpDml(useHttpCheckBox.isSelected());
					// A checked box is stored as "QVGA", an unchecked one as "WVGA"; the
					// constructor treats only an exact "QVGA" as checked.
					ApplicationProperties.setClientPlatform(clientPlatformCheckBox.isSelected() ? "QVGA" : "WVGA");
					// Host and port are handed over as raw text, so the port is not parsed or
					// checked here.
					ApplicationProperties.setDdcArgs(ipTextField.getText(), portTextField.getText());
					ApplicationProperties.setWinTitle(titleTextField.getText());
					ApplicationProperties.setSaveWinDimension(saveWinCheckBox.isSelected());
					// Writes everything set above in one call; the setters alone come before it so
					// the save sees all of them.
					ApplicationProperties.getInstance().save();
				}
			});
		}
		return saveButton;
	}

	/**
	 * This method initializes okButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getOkButton() {
		// Returns the OK button, which applies the settings to the running browser, reconnects and
		// closes the dialog.
		if (okButton == null) {
			okButton = new JButton();
			okButton.setText("OK");
			okButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					if (langCheckBox.isSelected()) {
						DdcBrowser.theBrowser.setLanguage((String) langComboBox.getSelectedItem());
					}
					else
					{
						// A null language tells the browser to use no forced operating language,
						// matching the null check in the constructor.
						DdcBrowser.theBrowser.setLanguage(null);
					}
					ApplicationProperties.setUseHttpDml(useHttpCheckBox.isSelected());
					// The platform string is computed once so the stored property and the
					// reconnect below get the same value.
					String clientPlatform = clientPlatformCheckBox.isSelected() ? "QVGA" : "WVGA";
					ApplicationProperties.setClientPlatform(clientPlatform);
					// These values are set in ApplicationProperties but not saved to disk here;
					// only Save calls save().
					ApplicationProperties.setSaveWinDimension(saveWinCheckBox.isSelected());
					DdcBrowser.theBrowserFrame.setTitle(titleTextField.getText());
					// The port text is converted with Uties.parseInt, with 80 supplied as its
					// default.
					int port = Uties.parseInt(portTextField.getText(), 80);
					// Reconnection comes last, after language and properties are updated, using
					// the host text as typed.
					DdcBrowser.theBrowser.resetConnection(ipTextField.getText(), port, useHttpCheckBox.isSelected(), clientPlatform);
					
					dispose();
				}
			});
		}
		return okButton;
	}

	/**
	 * This method initializes cancelButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getCancelButton() {
		// Returns the Cancel button, which closes the dialog and applies or stores nothing the
		// user changed.
		if (cancelButton == null) {
			cancelButton = new JButton();
			cancelButton.setText("Abbruch");
			cancelButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					ApplicationPropertiesDialog.this.dispose();
				}
			});
		}
		return cancelButton;
	}

	/**
	 * This method initializes langCheckBox	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getLangCheckBox() {
		// Returns the language checkbox; toggling it enables or disables the combo so a language
		// can only be picked while the option is on.
		if (langCheckBox == null) {
			langCheckBox = new JCheckBox();
			langCheckBox.setHorizontalTextPosition(SwingConstants.RIGHT);
			langCheckBox.setHorizontalAlignment(SwingConstants.RIGHT);
			langCheckBox.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
			langCheckBox.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					langComboBox.setEnabled(langCheckBox.isSelected());
				}
			});
		}
		return langCheckBox;
	}

	/**
	 * This method initializes langComboBox	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getLangComboBox() {
		// Returns the language combo; its items are added by the constructor, so it is empty when
		// the parameterless constructor is used.
		if (langComboBox == null) {
			langComboBox = new JComboBox();
		}
		return langComboBox;
	}

	/**
	 * This method initializes useHttpCheckBox	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getUseHttpCheckBox() {
		// Returns the HTTP checkbox with its text right of the box and left-aligned, matching the
		// platform checkbox below it.
		if (useHttpCheckBox == null) {
			useHttpCheckBox = new JCheckBox();
			useHttpCheckBox.setHorizontalTextPosition(SwingConstants.RIGHT);
			useHttpCheckBox.setHorizontalAlignment(SwingConstants.LEFT);
			useHttpCheckBox.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		}
		return useHttpCheckBox;
	}

	/**
	 * This method initializes clientPlatformCheckBox	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getClientPlatformCheckBox() {
		if (clientPlatformCheckBox == null) {
			clientPlatformCheckBox = new JCheckBox();
			clientPlatformCheckBox.setHorizontalTextPosition(SwingConstants.RIGHT);
			clientPlatformCheckBox.setHorizontalAlignment(SwingConstants.LEFT);
			clientPlatformCheckBox.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		}
		return clientPlatformCheckBox;
	}

	/**
	 * This method initializes windowPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getWindowPanel() {
		// Builds the main-window group: title label and field on row 0, and the save-window
		// checkbox spanning both columns on row 1.
		if (windowPanel == null) {
			GridBagConstraints gbcSaveWinCheckBox = new GridBagConstraints();
			gbcSaveWinCheckBox.anchor = GridBagConstraints.WEST;
			gbcSaveWinCheckBox.gridy = 1;
			gbcSaveWinCheckBox.gridwidth = 2;
			gbcSaveWinCheckBox.gridx = 0;
			GridBagConstraints gbcTitleTextField = new GridBagConstraints();
			gbcTitleTextField.fill = GridBagConstraints.HORIZONTAL;
			gbcTitleTextField.anchor = GridBagConstraints.WEST;
			gbcTitleTextField.gridx = 1;
			gbcTitleTextField.gridy = 0;
			gbcTitleTextField.insets = new Insets(0, 4, 0, 4);
			// Only the text field has weight, so it takes all extra width and the label keeps its
			// natural size.
			gbcTitleTextField.weightx = 1.0;
			GridBagConstraints gbcTitleLabel = new GridBagConstraints();
			gbcTitleLabel.anchor = GridBagConstraints.EAST;
			gbcTitleLabel.gridy = 0;
			gbcTitleLabel.insets = new Insets(0, 4, 0, 0);
			gbcTitleLabel.gridx = 0;
			titleLabel = new JLabel();
			titleLabel.setText("Titel:");
			windowPanel = new JPanel();
			windowPanel.setLayout(new GridBagLayout());
			windowPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), Messages.getString("ApplicationPropertiesDialog.mainWinTitle"), TitledBorder.LEFT, TitledBorder.TOP, new Font("Tahoma", Font.PLAIN, 11), Color.black)); //$NON-NLS-1$
			windowPanel.add(titleLabel, gbcTitleLabel);
			windowPanel.add(getTitleTextField(), gbcTitleTextField);
			windowPanel.add(getSaveWinCheckBox(), gbcSaveWinCheckBox);
		}
		return windowPanel;
	}

	/**
	 * This method initializes titleTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTitleTextField() {
		// Returns the title field; its text is read by OK for the frame title and by Save for the
		// stored title.
		if (titleTextField == null) {
			titleTextField = new JTextField();
		}
		return titleTextField;
	}

	/**
	 * This method initializes saveWinCheckBox	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getSaveWinCheckBox() {
		// Returns the checkbox for saving window position and size; its German default text is
		// replaced by a Messages entry in the constructor.
		if (saveWinCheckBox == null) {
			saveWinCheckBox = new JCheckBox();
			saveWinCheckBox.setText("Position und Gr\u00f6\u00dfe beim Schlie\u00dfen sichern");
		}
		return saveWinCheckBox;
	}

}
