/*
 * Builds and runs the main browser window: a menu bar, a draw area panel whose own layout scales
 * the image area to a whole-number zoom of the screen size, and a status bar with a connection
 * LED, a state text and a progress bar. The constructor builds all widgets through lazy getters,
 * and init must then be called with the draw area to set localized texts, load the LED icons and
 * show the first state. setVisible restores the saved bounds or computes a centered default size.
 * Callers drive startProgress, doProgress and endProgress while images load, and endProgress maps
 * the browser's connection state to an icon and a label. Closing the window or choosing the exit
 * item runs exit, which saves the bounds, stops the connection and ends the JVM.
 */
package de.sytanex.ddc4000.uiclientapp;

import de.tellara.kup.util.messages.Messages;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.BevelBorder;

/**
 * The frame class for the DDC browser.
 *
 */
public final class DdcBrowserFrame extends JFrame {
    /** The pattern to build the connected state of the frame */
    private static final String FORMAT_CONNECTED = Messages.getString("DdcBrowserFrame.actConnectionStateLabel");

    /** The icon to show the disconnected state of the frame */
    private ImageIcon ledRed;

    /** The icon to show the trying state of the frame */
    private ImageIcon ledYellow;

    /** The icon to show the every thing is ok state of the frame */
    private ImageIcon ledGreen;

    /** The background color */
    private static Color backgroundColor = new Color(102, 102, 102);

    /**
     * Shows the frame first and then sets its bounds from the saved properties or centered on the screen.
     *
     * @see java.awt.Component#setVisible(boolean)
     */
    @Override
    public void setVisible(boolean aVisible) {
        // Called first so the frame is displayable. Only then do getInsets and the menu bar and
        // state panel heights used below hold real values.
        super.setVisible(aVisible);

        // Hiding keeps the current bounds.
        if (!aVisible)
            return;

        // A negative position or a non-positive width or height counts as unset and falls back to
        // the default size below.
        int x = ApplicationProperties.getWinX();
        int y = ApplicationProperties.getWinY();
        int w = ApplicationProperties.getWinWidth();
        int h = ApplicationProperties.getWinHeight();

        // Only the default toolkit's screen size is used for centering, even when several screens
        // exist.
        Dimension sz = Toolkit.getDefaultToolkit().getScreenSize();

        // Calculate the maximal size of the available screens.
        int maxx = 0;
        int maxy = 0;
        // Widths and heights of all screens are summed separately, so the limit acts as if the
        // screens sat both side by side and stacked. Two 1920x1080 screens give maxx 3840 and maxy
        // 2160.
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        for (GraphicsDevice screen : ge.getScreenDevices()) {
            Rectangle sr = screen.getDefaultConfiguration().getBounds();

            maxx += sr.width;
            maxy += sr.height;
        }

        // A saved origin within 40 pixels of that limit, or beyond it, is dropped together with
        // the saved size. With maxx 3840, an x of 3810 exceeds 3800, so all four values become -1.
        if (x > maxx - 40 || y > maxy - 40) {
            x = y = w = h = -1;
        }

        // The default width is the frame insets plus one unscaled screen plus the draw panel's
        // bevel insets; the height also adds the menu bar and the state panel. Centering uses
        // integer halves: a 1920-wide screen and w 800 give x = 960 - 400 = 560. x or y goes
        // negative when the window is larger than the screen.
        if (x < 0 || y < 0 || w <= 0 || h <= 0) {
            Insets frameinsets = getInsets();
            Insets drawareainsets = drawAreaPanel.getInsets();

            w = frameinsets.left +
                frameinsets.right +
                DdcBrowser.getScreenWidth() +
                drawareainsets.left +
                drawareainsets.right;

            h = frameinsets.bottom +
                frameinsets.top +
                appMenuBar.getHeight() +
                statePanel.getHeight() +
                DdcBrowser.getScreenHeight() +
                drawareainsets.top +
                drawareainsets.bottom;

            // Center the window
            x = (int) (sz.width / 2 - w / 2);
            y = (int) (sz.height / 2 - h / 2);
        }

        // This always replaces the size set in initialize.
        setBounds(x, y, w, h);
    }

    /**
     * Init the frame to show the new content.
     *
     * @param aDrawArea
     *            The place where the image is shown
     */
    public void init(ApplicationDrawArea aDrawArea) {
        // Expects the constructor to have built all widgets. The title and the menu texts from
        // Messages replace the texts set while building the menus.
        setTitle(ApplicationProperties.getWinTitle());

        // Build the menu texts.
        fileMenu.setText(Messages.getString("DdcBrowserFrame.fileMenu"));
        helpMenu.setText(Messages.getString("DdcBrowserFrame.helpMenu"));
        exitMenuItem.setText(Messages.getString("DdcBrowserFrame.exitMenuItem"));
        aboutMenuItem.setText(Messages.getString("DdcBrowserFrame.aboutMenuItem"));
        cfgMenuItem.setText(Messages.getString("DdcBrowserFrame.settingsMenuItem"));

        // Setup the place where the image is shown.
        aDrawArea.setBackground(backgroundColor);
        // Container.add without a String constraint does not call addLayoutComponent on a plain
        // LayoutManager, so the layout's ada field is set directly. Without it, layoutContainer
        // would leave the draw area unsized.
        drawAreaPanel.add(aDrawArea);
        ((DrawAreaLayout) drawAreaPanel.getLayout()).ada = aDrawArea;

        // Load the icons
        stateIconLabel.setText("");
        // The label's initial text is cleared so that only the icon shows. All three LEDs are
        // loaded before any state is shown, because endProgress may pick any of them.
        ledRed = new ImageIcon(DdcBrowser.theBrowser.loadResource("/de/sytanex/ddc4000/uiclientapp/images/led_red.gif",
                                                                  false,
                                                                  true,
                                                                  10000));
        ledYellow = new ImageIcon(DdcBrowser.theBrowser.loadResource("/de/sytanex/ddc4000/uiclientapp/images/led_yellow.gif",
                                                                     false,
                                                                     true,
                                                                     10000));
        ledGreen = new ImageIcon(DdcBrowser.theBrowser.loadResource("/de/sytanex/ddc4000/uiclientapp/images/led_green.gif",
                                                                    false,
                                                                    true,
                                                                    10000));

        // Red is set first; the endProgress call at the end of init replaces it with the icon for
        // the current state.
        stateIconLabel.setIcon(ledRed);

        // Setup the progress bar.
        progressBar.setMinimum(0);
        // The 0..100 range holds only until startProgress sets the job count. A value of 0 shows
        // an empty bar.
        progressBar.setMaximum(100);
        progressBar.setValue(0);

        // Show the current connection state.
        endProgress();
    }

    /** Exit the application */
    public void exit() {
        // Bounds are stored only when that option is enabled. The properties are loaded again
        // first, then only the four window values are changed and the whole set is saved.
        if (ApplicationProperties.getSaveWinDimension()) {
            ApplicationProperties.getInstance().load();

            ApplicationProperties.setWinBounds(getX(), getY(), getWidth(), getHeight());
            ApplicationProperties.getInstance().save();
        }

        // The connection is stopped before the window is disposed. System.exit ends the process,
        // since the close operation itself does nothing.
        DdcBrowser.theBrowser.stopConnection();
        dispose();
        System.exit(0);
    }

    /**
     * Start a the progress display as we get a new image to discover.
     *
     * @param aMaxValue
     *            The number of jobs we need in sum to get the image.
     */
    public void startProgress(int aMaxValue) {
        // The value is cleared before the new maximum is set, so a new run never starts with a
        // leftover value.
        progressBar.setValue(0);

        progressBar.setMaximum(aMaxValue);
    }

    /**
     * One step for the getting of the image from the server is done.
     *
     * @param aValue
     *            The vaue for the progress that is done.
     */
    public void doProgress(int aValue) {
        // The bar moves only when the maximum is at least 0x200 (512). With fewer jobs it stays at
        // the 0 set by startProgress until endProgress runs.
        if (progressBar.getMaximum() < 0x200)
            return;

        progressBar.setValue(aValue);
    }

    /** The end of the progress was reached. */
    public void endProgress() {
        // Resets the bar and refreshes both status widgets; init also calls this to show the first
        // state.
        progressBar.setValue(0);

        String label = DdcBrowser.theBrowser.getConnectionStateLabel();

        // States 0, 6 and 7 show red and states 1 through 5 show yellow, each with the browser's
        // own state label. Any other value shows green and replaces the label with
        // FORMAT_CONNECTED filled with the current host and port.
        switch (DdcBrowser.theBrowser.getConnectionState()) {
            case 0:
                stateIconLabel.setIcon(ledRed);
                break;
            case 1:
                stateIconLabel.setIcon(ledYellow);
                break;
            case 2:
            case 3:
            case 4:
                stateIconLabel.setIcon(ledYellow);
                break;
            case 5:
                stateIconLabel.setIcon(ledYellow);
                break;
            case 6:
            case 7:
                stateIconLabel.setIcon(ledRed);
                break;
            default:
                stateIconLabel.setIcon(ledGreen);
                label = String.format(FORMAT_CONNECTED, DdcBrowser.theBrowser.getActHost(), DdcBrowser.theBrowser.getActPort());
                break;
        }

        stateLabel.setText(label);
    }

    /**
     * All widget fields start null and are created once by the lazy getters that initialize calls.
     * stateIconLabel and stateLabel are created inside getStatePanel.
     */
    private JPanel rootContentPane = null;

    private JMenuBar appMenuBar = null;

    private JMenu fileMenu = null;

    private JMenu helpMenu = null;

    private JMenuItem exitMenuItem = null;

    private JMenuItem aboutMenuItem = null;

    private JMenuItem cfgMenuItem = null;

    private JPanel drawAreaPanel = null;

    private JProgressBar progressBar = null;

    private JPanel statePanel = null;

    private JLabel stateLabel = null;

    private JLabel stateIconLabel = null;

    /** Create a new frame */
    public DdcBrowserFrame() {
        super();
        // initialize builds the whole widget tree; init must still be called to set the texts, the
        // icons and the draw area.
        initialize();
    }

    /** This method initializes this */
    private void initialize() {
        // setVisible(true) always replaces this size with saved or computed bounds.
        setSize(new Dimension(DdcBrowser.getScreenWidth() + 148, DdcBrowser.getScreenHeight() + 138));
        // Closing is routed through the window listener to exit, so the bounds are saved and the
        // connection is stopped before the process ends.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setJMenuBar(getAppMenuBar());
        setContentPane(getRootContentPane());
        setTitle("DDC4000 Browser");
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent e) {
                exit();
            }
        });
    }

    /**
     * This method initializes rootContentPane
     *
     * @return javax.swing.JPanel
     */
    private JPanel getRootContentPane() {
        // A two-row grid: the draw area in row 0 takes all extra space in both directions. The
        // state panel in row 1 gets no extra height, only its own height plus 4 pixels of internal
        // padding, and stretches to the full width.
        if (rootContentPane == null) {
            GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
            gridBagConstraints2.anchor = GridBagConstraints.SOUTH;
            gridBagConstraints2.gridx = 0;
            gridBagConstraints2.gridy = 1;
            gridBagConstraints2.weightx = 1.0D;
            gridBagConstraints2.ipady = 4;
            gridBagConstraints2.weighty = 0.0D;
            gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.ipadx = 0;
            gridBagConstraints.ipady = 0;
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            gridBagConstraints.weightx = 1.0D;
            gridBagConstraints.weighty = 1.0D;
            gridBagConstraints.gridy = 0;
            rootContentPane = new JPanel();
            rootContentPane.setLayout(new GridBagLayout());
            rootContentPane.add(getDrawAreaPanel(), gridBagConstraints);
            rootContentPane.add(getStatePanel(), gridBagConstraints2);
        }
        return rootContentPane;
    }

    /**
     * This method initializes appMenuBar
     *
     * @return javax.swing.JMenuBar
     */
    private JMenuBar getAppMenuBar() {
        // The menu bar, the menus and the items are each created once; later calls return the same
        // instance.
        if (appMenuBar == null) {
            appMenuBar = new JMenuBar();
            appMenuBar.add(getFileMenu());
            appMenuBar.add(getHelpMenu());
        }
        return appMenuBar;
    }

    /**
     * This method initializes fileMenu
     *
     * @return javax.swing.JMenu
     */
    private JMenu getFileMenu() {
        if (fileMenu == null) {
            fileMenu = new JMenu();
            // init later overwrites this text with the Messages value; the mnemonic stays.
            fileMenu.setText("Datei");
            fileMenu.setMnemonic(KeyEvent.VK_D);
            fileMenu.add(getCfgMenuItem());
            fileMenu.add(getExitMenuItem());
        }
        return fileMenu;
    }

    /**
     * This method initializes helpMenu
     *
     * @return javax.swing.JMenu
     */
    private JMenu getHelpMenu() {
        if (helpMenu == null) {
            helpMenu = new JMenu();
            helpMenu.setText("Hilfe");
            helpMenu.setMnemonic(KeyEvent.VK_H);
            helpMenu.add(getAboutMenuItem());
        }
        return helpMenu;
    }

    /**
     * This method initializes exitMenuItem
     *
     * @return javax.swing.JMenuItem
     */
    private JMenuItem getExitMenuItem() {
        if (exitMenuItem == null) {
            exitMenuItem = new JMenuItem();
            exitMenuItem.setText("Beenden");
            exitMenuItem.setMnemonic(KeyEvent.VK_B);
            exitMenuItem.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // Takes the same path as closing the window.
                    exit();
                }
            });
        }
        return exitMenuItem;
    }

    /**
     * This method initializes aboutMenuItem
     *
     * @return javax.swing.JMenuItem
     */
    private JMenuItem getAboutMenuItem() {
        if (aboutMenuItem == null) {
            aboutMenuItem = new JMenuItem();
            aboutMenuItem.setText("Info");
            aboutMenuItem.setMnemonic(KeyEvent.VK_I);
            aboutMenuItem.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // A new dialog owned by this frame is built on every selection; the settings
                    // item below does the same.
                    new AboutDialog(DdcBrowserFrame.this).setVisible(true);
                }
            });
        }
        return aboutMenuItem;
    }

    /**
     * This method initializes cfgMenuItem
     *
     * @return javax.swing.JMenuItem
     */
    private JMenuItem getCfgMenuItem() {
        if (cfgMenuItem == null) {
            cfgMenuItem = new JMenuItem();
            cfgMenuItem.setText("Einstellungen");
            cfgMenuItem.setMnemonic(KeyEvent.VK_E);
            cfgMenuItem.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    new ApplicationPropertiesDialog(DdcBrowserFrame.this).setVisible(true);
                }
            });
        }
        return cfgMenuItem;
    }

    /**
     * Internal layout manager that sizes the draw area to an integer multiple of the screen size and centers it horizontally.
     */
    private static final class DrawAreaLayout implements LayoutManager {
        /**
         * The place where the image is shown.
         */
        ApplicationDrawArea ada;

        /** Remember the draw area when it is added. */
        @Override
        public void addLayoutComponent(String name, Component comp) {
            // This runs only for String-constrained adds; init sets ada itself for the usual
            // add(Component).
            if (comp instanceof ApplicationDrawArea)
                ada = (ApplicationDrawArea) comp;
        }

        /** Remove the draw area. */
        @Override
        public void removeLayoutComponent(Component comp) {
            // Clearing ada makes layoutContainer do nothing and makes the preferred size fall back
            // to the screen size.
            if (comp == ada)
                ada = null;
        }

        /** The preferred size is the screen size without a draw area, otherwise the inner size of the parent */
        @Override
        public Dimension preferredLayoutSize(Container parent) {
            // With a draw area, the preferred size is whatever inner size the panel has now, so
            // revalidation neither grows nor shrinks it. Before the panel is sized, this comes out
            // at zero or below.
            if (ada == null)
                return new Dimension(DdcBrowser.getScreenWidth(), DdcBrowser.getScreenHeight());

            Insets insets = parent.getInsets();

            int ph = parent.getHeight() - insets.top - insets.bottom;
            int pw = parent.getWidth() - insets.left - insets.right;

            return new Dimension(pw, ph);

        }

        /** The minimum dimension. */
        @Override
        public Dimension minimumLayoutSize(Container parent) {
            // The minimum always keeps room for one unscaled screen, not counting the border
            // insets.
            return new Dimension(DdcBrowser.getScreenWidth(), DdcBrowser.getScreenHeight());
        }

        /** Layout the contents of the parent */
        @Override
        public void layoutContainer(Container parent) {
            // Without a draw area there is nothing to place.
            if (ada == null)
                return;

            Insets insets = parent.getInsets();

            int pw = parent.getWidth() - insets.left - insets.right;
            int ph = parent.getHeight() - insets.top - insets.bottom;

            // The zoom is the smaller of the whole-number fits in each direction, and at least 1.
            // A 320x240 screen in a 700x500 inner area gives zw 2, zh 2, zoom 2 and a 640x480
            // area.
            int zw = pw / DdcBrowser.getScreenWidth();
            int zh = ph / DdcBrowser.getScreenHeight();

            int zoom = (zw > zh) ? zh : zw;
            if (zoom < 1)
                zoom = 1;

            int adaw = zoom * DdcBrowser.getScreenWidth();
            int adah = zoom * DdcBrowser.getScreenHeight();

            // The area is centered horizontally but pinned to the top. In the example above it
            // starts 30 pixels right of the left inset. When the panel is narrower than one
            // screen, the offset turns negative and the area overhangs both sides.
            ada.setBounds(insets.left + (pw - adaw) / 2, insets.top, adaw, adah);
        }

    }

    /**
     * This method initializes drawAreaPanel
     *
     * @return javax.swing.JPanel
     */
    private JPanel getDrawAreaPanel() {
        if (drawAreaPanel == null) {
            drawAreaPanel = new JPanel();
            drawAreaPanel.setBackground(backgroundColor);
            drawAreaPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
            drawAreaPanel.setLayout(new DrawAreaLayout());
        }
        return drawAreaPanel;
    }

    /**
     * This method initializes progressBar
     *
     * @return javax.swing.JProgressBar
     */
    private JProgressBar getProgressBar() {
        // The range of the bar is set in init and startProgress, not here.
        if (progressBar == null)
            progressBar = new JProgressBar();
        return progressBar;
    }

    /**
     * This method initializes statePanel
     *
     * @return javax.swing.JPanel
     */
    private JPanel getStatePanel() {
        if (statePanel == null) {
            GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
            gridBagConstraints4.anchor = GridBagConstraints.WEST;
            gridBagConstraints4.gridy = 0;
            gridBagConstraints4.insets = new Insets(0, 2, 0, 0);
            gridBagConstraints4.gridx = 0;
            // The icon label starts with the text X, which init clears before setting the icon.
            // The fixed 18x18 preferred size holds the cell size whatever icon is shown.
            stateIconLabel = new JLabel();
            stateIconLabel.setText("X");
            stateIconLabel.setPreferredSize(new Dimension(18, 18));
            GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
            gridBagConstraints3.fill = GridBagConstraints.NONE;
            gridBagConstraints3.insets = new Insets(0, 4, 0, 4);
            gridBagConstraints3.weightx = 0.0D;
            gridBagConstraints3.gridx = 1;
            gridBagConstraints3.gridy = 0;
            gridBagConstraints3.anchor = GridBagConstraints.WEST;
            gridBagConstraints3.weighty = 1.0D;
            stateLabel = new JLabel();
            stateLabel.setText("state");
            // The columns are: the icon at the left with a 2-pixel margin, then the state text
            // with 4 pixels on either side and no extra width, then the progress bar. The progress
            // bar is the only column with a weightx, so it takes all remaining width.
            GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 2;
            gridBagConstraints1.ipadx = 0;
            gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints1.insets = new Insets(0, 0, 0, 2);
            gridBagConstraints1.weightx = 1.0D;
            gridBagConstraints1.weighty = 1.0D;
            gridBagConstraints1.gridy = 0;
            statePanel = new JPanel();
            statePanel.setLayout(new GridBagLayout());
            statePanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
            statePanel.add(stateIconLabel, gridBagConstraints4);
            statePanel.add(stateLabel, gridBagConstraints3);
            statePanel.add(getProgressBar(), gridBagConstraints1);
        }
        return statePanel;
    }

}
