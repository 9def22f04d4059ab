/*
 * Holds the shared state of one UI and ties its parts together. A main Center builds the homes,
 * caches, optional Comm and optional Screen. A sub-center reuses most of these from its main
 * Center and gets its own screen and Comm. After construction, start() launches a timer thread
 * that ticks every 100 ms. Each tick updates the seconds variable, then forwards to the screen and
 * to registered timer listeners; a sub-center gets its ticks by registering itself as a listener
 * of its main Center. A check thread watches the timer thread's progress markers for stalls.
 * stop() ends the timer and resets everything through reinit().
 */
package de.sytanex.ddc4000.uiclient.dt;

import de.tellara.kup.util.CapacityExceedsException;
import de.tellara.kup.util.QuickVector;
import de.tellara.kup.util.SystemTime;
import de.sytanex.ddc4000.uiclient.browser.Browser;
import de.sytanex.ddc4000.uiclient.dt.enumeration.EnumDefHome;
import de.sytanex.ddc4000.uiclient.dt.image.ImageDefHome;
import de.sytanex.ddc4000.uiclient.dt.image.Pixmap;
import de.sytanex.ddc4000.uiclient.dt.image.PixmapHome;
import de.sytanex.ddc4000.uiclient.dt.popup.PopupDefHome;
import de.sytanex.ddc4000.uiclient.dt.popup.PopupLayoutHome;
import de.sytanex.ddc4000.uiclient.dt.station.StationHome;
import de.sytanex.ddc4000.uiclient.dt.text.FontHome;
import de.sytanex.ddc4000.uiclient.dt.variable.ActTimeVariable;
import de.sytanex.ddc4000.uiclient.dt.variable.Variable;
import de.sytanex.ddc4000.uiclient.dt.variable.VariableHome;
import de.sytanex.ddc4000.uiclient.dt.variable.VariablePart;
import de.sytanex.ddc4000.uiclient.util.Cache;
import de.sytanex.ddc4000.uiclient.util.Logger;
import de.sytanex.ddc4000.uiclient.util.StringPacker;

import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Central class of the UI library. A Center is the center of a complete UI,
 * like an editor or a viewer. Most of the following components are created
 * and destroyed together with the Center object and so the user of this
 * library doesn't have to deal with them:
 * <ul>
 * <li>Dialog, PopDialog</li>
 * <li>Screen</li>
 * <li>TimerThread</li>
 * <li>FontHome, DialogDefHome, PopDialogHome</li>
 * <li>StationHome</li>
 * <li>PopupLayoutHome</li>
 * </ul>
 * 
 * <p>
 * 
 * Overview about method usage and context
 * <table border="1">
 * <tr>
 * <th></th>
 * <th align="left">Description / Process</th>
 * </tr>
 * <tr>
 * <td valign="top">Init</td>
 * <td valign="top">call the constructor for the needed object and give the
 * needed parameters (screen height and width, implementations for spi etc.) If
 * you want to base your Center on another one, then call the sub-center
 * constructor. After creating the Center object you have to initialize other
 * settings like timer listeners or loading dialogs.</td>
 * </tr>
 * <tr>
 * <td valign="top">Connect client methods</td>
 * <td valign="top">After creating the Center you possibly want to connect some
 * event / interaction sources to your component handling. These sources are
 * for example keyboard events or mouse press events. So you should call the
 * methods {@link Center#doPressed}, {@link Center#doKey} for your event
 * handling. A doChar method is not available as the Center will do no character
 * processing.</td>
 * </tr>
 * <tr>
 * <td valign="top">Start processing</td>
 * <td valign="top">After creating all objects and connecting all initial
 * UI-objects (dialogs or a viewer) you should call the method
 * {@link Center#start}</td>
 * </tr>
 * <tr>
 * <td valign="top">Exit</td>
 * <td valign="top">If you don't need the Center anymore (for example the user
 * wants to exit the running editor or viewer) call the
 * {@link Center#dispose} method.</td>
 * </tr>
 * </table>
 */
public class Center implements Component.TimerListener {

    private final static boolean LOG_SCREENSPI = false;

    private final static boolean LOG_IMAGESPI = false;

    // =================================================================================
    // MEMBER
    // =================================================================================

    /**
     * A sub Center is 'based' on another.
     * mainCenter != null --> this Center works together with another Center
     * mainCenter == null --> this Center is a main Center.
     */
    private final Center mainCenter;

    /**
     * May be null; most routing methods below check for that, but setPingVersion, getInitArguments
     * and '?' lookups in findVariableValue call it directly.
     */
    private final Browser browser;

    /**
     * Each Center has its own factory, even a sub-center; createDialogDef and clearActDialogDef
     * set its current dialog definition.
     */
    public final DtFactory dtFactory;

    /** Used to compress names. */
    public final StringPacker namePacker;
    
    /** Cache for pixmaps. */
    public final Cache pixmapCache;

    public final FontHome fontHome;

    public final DialogDefHome dialogDefHome;

    public final PopDialogHome popDialogHome;

    public final StationHome stationHome;

    public final PopupLayoutHome popupLayoutHome;

    public final VariableHome variableHome;
    
    public final ImageDefHome imageDefHome;
    
    public final PixmapHome pixmapHome;
    
    public final PopupDefHome popupDefHome;
    
    public final EnumDefHome enumDefHome;

    public final DialogHomes dialogHomes;

    public final Comm comm;

    /**
     * Null when no ScreenSpi was given; screen-only methods then throw IllegalStateException or
     * return a neutral value.
     */
    final Screen screen;

    public final ScreenImage defaultBackgroundImage;

    /**
     * Either 1 or 2, chosen once in the constructor from the image and screen sizes.
     */
    public final int defaultBackgroundImageZoomFactor;

    /**
     * Searched in order by findPixmapInDialogs; a sub-center uses the same vector as its main
     * Center.
     */
    public final QuickVector editorPixmapHomes;

    /**
     * Re-added to variableHome on every reinit, because variableHome.init() runs just before it.
     * The timer thread refreshes it on every tick.
     */
    public final ActTimeVariable secondsVariable;
    
    public final Properties nameProperties;

    public final int screenWidth, screenHeight;

    /**
     * Kept so a sub-center can take over its main Center's image implementation.
     */
    private ImageSpi imageSpi;

    private ScreenSpi screenSpi;

    /**
     * Starts at 0 and is handed out by getNextDialogId, so each call returns the next number.
     */
    private int nextDialogId;

    /** Difference between normal system time (seconds) and server time. */
    private int serverTimeDiffSeconds;

    // ***********************************
    // Timer processing
    // ***********************************

    /** @see #onTimer(long) */
    private TimerThread timerThread;

    /**
     * Counts 100 ms ticks since start(), which resets it to 0; multiplied by 100 it gives the tick
     * time in milliseconds.
     */
    private long timeCounter;

    /**
     * Owned by this Center even in a sub-center, with room for 64 entries. reinit() empties it.
     */
    private QuickVector timerListeners;

    // =================================================================================
    // TIMER POINTS
    // =================================================================================

    private final static String TP_INIT = "init";
    /**
     * Progress labels stored by setTimerPoint; CheckThread reports the current one when the timer
     * thread stalls.
     */
    private final static String TP_IDLE = "idle";
    private final static String TP_SLEEP = "sleeping";
    private final static String TP_UPDATETIME = "update-time";
    private final static String TP_ONSCREENTIMER = "ontimer in screen";
    private final static String TP_ONTIMER = "ontimer";
    private final static String TP_EXIT = "exit";

    /**
     * Volatile because the timer thread writes both fields and CheckThread reads them from another
     * thread. The counter only ever grows, so an unchanged value means no progress.
     */
    private volatile long timerPointCounter;
    private volatile String timerPoint;

    // =================================================================================
    // CONSTRUCTOR
    // =================================================================================

    /**
     * Creates a new UI Center. Start it with {@link Center#start()}.
     * @param aBrowser to handle all actions of the browser.
     * @param aScreenWidth width of the screen in pixels.
     * @param aScreenHeight height of the screen in pixels.
     * @param aDpiSize not used.
     * @param anImageSpi implementation of the {@link ImageSpi} interface 
     *                   for loading and handling images.
     * @param aScreenSpi implementation of the {@link ScreenSpi} interface
     *                   for screen handling. May be <code>null</code>, then no screen is created.
     * @param aCommSpi implementation of the {@link CommSpi} interface
     *                   for a defined client-server communication. May be <code>null</code> if you plan to handle
     *                   the communication in another way.
     * @param aDfltBackgroundImage Background image for screen areas not used.
     * @param aNameProperties name properties.
     */
    public Center(Browser aBrowser, int aScreenWidth, int aScreenHeight, int aDpiSize, ImageSpi anImageSpi,
            ScreenSpi aScreenSpi, CommSpi aCommSpi,
            ScreenImage aDfltBackgroundImage, Properties aNameProperties) {
        // Every field must be set before reinit() at the end, because reinit() uses
        // timerListeners, secondsVariable and the homes.
        this.mainCenter = null;
        this.browser = aBrowser;
        dtFactory = new DtFactory(this);
        if (aCommSpi != null) {
            this.comm = new Comm(this, aCommSpi);
        } else {
            this.comm = null;
        }
        this.namePacker = new StringPacker(10, '/', '$');
        this.pixmapCache = new Cache(500, 500 * 1024);
        this.fontHome = new FontHome(this, 20);
        this.dialogDefHome = new DialogDefHome(this, 20);
        this.popDialogHome = new PopDialogHome(this, 16);
        this.stationHome = new StationHome(this);
        this.popupLayoutHome = new PopupLayoutHome();
        this.dialogHomes = new DialogHomes(this);
        // These homes are taken from dialogHomes, so both references point to the same objects.
        this.variableHome = dialogHomes.variableHome;
        this.imageDefHome = dialogHomes.imageDefHome;
        this.pixmapHome = dialogHomes.pixmapHome;
        this.popupDefHome = dialogHomes.popupDefHome;
        this.enumDefHome = dialogHomes.enumDefHome;
        this.screenWidth = aScreenWidth;
        this.screenHeight = aScreenHeight;
        this.defaultBackgroundImage = aDfltBackgroundImage;
        if (defaultBackgroundImage != null) {
            // Zoom 2 only if the doubled image fits the screen in both directions. Example: a
            // 400x300 image on an 800x600 screen gives 800<=800 and 600<=600, so 2; on a 799-wide
            // screen it gives 1.
            if (2 * defaultBackgroundImage.width <= screenWidth
                    && 2 * defaultBackgroundImage.height <= screenHeight) {
                defaultBackgroundImageZoomFactor = 2;
            } else {
                defaultBackgroundImageZoomFactor = 1;
            }
        } else {
            defaultBackgroundImageZoomFactor = 1;
        }
        setImageSpi(anImageSpi);
        setScreenSpi(aScreenSpi);
        if (screenSpi != null) {
            // The screen gets the same size as the Center. Without a ScreenSpi there is no screen,
            // and the screen-only methods below throw.
            this.screen = new Screen(this, aScreenWidth, aScreenHeight, screenSpi, 4);
        } else {
            this.screen = null;
        }
        this.editorPixmapHomes = new QuickVector(10);
        this.secondsVariable = new ActTimeVariable(this);
        this.nameProperties = aNameProperties;
        this.timerListeners = new QuickVector(64);
        reinit();
    }

    /**
     * Creates a Center without screen and communication.
     * 
     * @see Center#Center(Browser, int, int, int, ImageSpi, ScreenSpi, CommSpi,
     *      ScreenImage, Properties)
     */
    public Center(Browser aBrowser, int aScreenWidth, int aScreenHeight, int aDpiSize, ImageSpi anImageSpi,
            ScreenImage aDfltBackgroundImage, int aDfltBackgroundImageWidth, int aDfltBackgroundImageHeight, Properties aNameProperties) {
        // Delegates with null ScreenSpi and CommSpi, so this Center has neither a screen nor a
        // Comm.
        this(aBrowser, aScreenWidth, aScreenHeight, aDpiSize, anImageSpi, null, null, aDfltBackgroundImage, aNameProperties);
    }

    /**
     * Creates a <em>sub-center</em>.
     * 
     * @param aMainCenter
     * @param aScreenSpi
     * @param aCommSpi
     */
    public Center(Center aMainCenter, ScreenSpi aScreenSpi, CommSpi aCommSpi) {
        // Shares the main Center's browser, caches, homes, zoom, sizes, seconds variable and
        // editor pixmap homes. Only the factory, Comm, screen and timer listeners are its own.
        this.mainCenter = aMainCenter;
        this.browser = mainCenter.browser;
        dtFactory = new DtFactory(this);
        this.comm = ((aCommSpi != null) ? new Comm(this, aCommSpi) : null);
        this.namePacker = mainCenter.namePacker;
        this.pixmapCache = mainCenter.pixmapCache;
        this.fontHome = mainCenter.fontHome;
        // Left null because only a main Center creates dialog definitions. createDialogDef throws
        // for a sub-center, and reinit() skips these homes.
        this.dialogDefHome = null;
        this.popDialogHome = null;
        this.stationHome = mainCenter.stationHome;
        this.popupLayoutHome = mainCenter.popupLayoutHome;
        this.dialogHomes = mainCenter.dialogHomes;
        this.variableHome = mainCenter.variableHome;
        this.imageDefHome = mainCenter.imageDefHome;
        this.pixmapHome = mainCenter.pixmapHome;
        this.popupDefHome = mainCenter.popupDefHome;
        this.enumDefHome = mainCenter.enumDefHome;
        this.defaultBackgroundImage = mainCenter.defaultBackgroundImage;
        this.defaultBackgroundImageZoomFactor = mainCenter.defaultBackgroundImageZoomFactor;
        this.screenWidth = mainCenter.screenWidth;
        this.screenHeight = mainCenter.screenHeight;
        // Copied from the main Center, because loadImage and createImage use imageSpi directly.
        setImageSpi(mainCenter.imageSpi);
        setScreenSpi(aScreenSpi);
        this.screen = (screenSpi != null) ? new Screen(this, screenWidth, screenHeight, screenSpi, 4) : null;
        this.editorPixmapHomes = mainCenter.editorPixmapHomes;
        this.secondsVariable = mainCenter.secondsVariable;
        this.nameProperties = aMainCenter.nameProperties;
        this.timerListeners = new QuickVector(64);
        reinit();
    }

    private void reinit() {
        // Runs for main and sub-centers alike. The shared homes are reset only by the main Center,
        // so stopping a sub-center leaves the state it shares with the main Center untouched.
        timerListeners.removeAllElements();
        if (mainCenter == null) {
            popDialogHome.init();
            dialogDefHome.init();
            fontHome.init();
            imageDefHome.init();
            pixmapHome.init();
            pixmapCache.clear();
            // variableHome.init() comes before adding secondsVariable again, so the seconds
            // variable is always present after a reset.
            variableHome.init();
            variableHome.add(secondsVariable);
            stationHome.init();
            popupLayoutHome.init();
            namePacker.init();
            // The server time offset is reset to 0 until the next setServerTime call.
            serverTimeDiffSeconds = 0;
        }
        if (comm != null) {
            comm.init();
        }
    }

    /**
     * After creating, constructing or initializing a Center object somehow you
     * have to call start. It starts the TimerThread and the screen.
     */
    public synchronized void start() {
        // Only a main Center runs a timer thread. Calling start twice without stop throws, because
        // timerThread stays set while running.
        if (mainCenter == null) {
            if (timerThread != null) {
                throw new IllegalStateException("already started");
            }
            timeCounter = 0;
            // The timer point is set before the thread starts, so the check thread sees a defined
            // state from the beginning.
            timerThread = new TimerThread();
            setTimerPoint(TP_INIT);
            timerThread.start();
            variableHome.setActivated(true);
            // Each start creates a new check thread bound to this particular timer thread; it ends
            // once that thread is replaced or cleared.
            new CheckThread(timerThread).start();
        } else {
            // A sub-center gets its ticks from the main Center. Its getDelay of 1 rounds to 0
            // ticks, so it is called on every tick.
            mainCenter.addTimerListener(this);
        }
        if (this.screen != null) {
            screen.start();
        }
    }

    /**
     * If a {@link Center} is not needed anymore, call this method to stop
     * the timer thread and reinitialize all associated objects.
     */
    public synchronized void stop() {
        if (this.screen != null) {
            screen.stop();
        }
        if (mainCenter == null) {
            if (timerThread != null) {
                // timerThread is cleared before interrupting. The running thread then sees
                // timerThread != this in its loop and in its InterruptedException handler, and
                // ends. If it were interrupted first, it could treat the interrupt as spurious and
                // keep running.
                TimerThread tt = timerThread;
                timerThread = null;
                tt.interrupt();
            }
            variableHome.setActivated(false);
        } else {
            mainCenter.removeTimerListener(this);
        }
        // After stopping, the default background is drawn over the screen area with the same zoom
        // rule as the constructor.
        if (defaultBackgroundImage != null && screenSpi != null) {
            int zoom = 1;
            if (2 * defaultBackgroundImage.width <= screenWidth
                    && 2 * defaultBackgroundImage.height <= screenHeight) {
                zoom = 2;
            }
            screenSpi.drawImage(zoom, defaultBackgroundImage, 0, 0, defaultBackgroundImage.width,
                    defaultBackgroundImage.height, 0, 0, -1);
        }
        // stop() ends in reinit(), so a stopped Center can be started again with fresh state.
        reinit();
    }

    /**
     * Same as stop(); nothing beyond it is released.
     */
    public void dispose() {
        stop();
    }

    /**
     * Helper method to find a {@link Variable}. Perhaps it is even a
     * {@link VariablePart}, when the variable contains a dot.
     */
    public Variable findVariable(String name) {
        // name must not be null. The text is split at the first dot: "boiler.temp" looks up
        // "boiler" and wraps it as part "temp".
        String part = null;
        int idx = name.indexOf('.');
        if (idx >= 0) {
            part = name.substring(idx + 1);
            name = name.substring(0, idx);
        }
        Variable var = null;
        // A variable of the active dialog on the screen takes precedence over the global
        // variableHome.
        if (screen != null) {
            var = screen.findDialogVariable(name);
        }
        if (var == null) {
            var = variableHome.get(name);
        }
        if (part != null && var != null) {
            // The VariablePart constructor throws a RuntimeException when the variable has no
            // parts; that case returns null instead.
            try {
                return new VariablePart(var, part);
            } catch (RuntimeException re) {
                return null; // variable hat kein parts
            }
        }
        return var;
    }

    /**
     * Gets the value of a variable or, when the name contains a dot, of a part
     * of it. A name starting with '?' returns the UI text of the browser.
     * @param name name of the variable.
     * @return the value, or null if not found.
     */
    public String findVariableValue(String name) {
        // Null or empty names return null. A leading '?' takes the rest as a UI text key, e.g.
        // "?title" asks the browser for "title".
        if (name != null && name.length() > 0) {
            if (name.charAt(0) == '?') {
                return browser.getUiText(name.substring(1));
            } else {
                String part = null;
                int idx = name.indexOf('.');
                // Same lookup order as findVariable, but it returns the value string, using
                // getValuePart when the name has a dotted part.
                if (idx >= 0) {
                    part = name.substring(idx + 1);
                    name = name.substring(0, idx);
                }
                Variable var = null;
                if (screen != null) {
                    var = screen.findDialogVariable(name);
                }
                if (var == null) {
                    var = variableHome.get(name);
                }
                if (var == null) {
                    return null;
                } else {
                    return (part == null) ? var.getValue() : var.getValuePart(part);
                }
            }
        } else {
            return null;
        }
    }

    /**
     * Variables in the expression are evaluated from corresponding
     * {@link Variable} objects, without escaping characters.
     * 
     * @param src text perhaps containing variables
     * @return resolved string.
     * @see Variable
     * @see VariableHome#evalText(Center, String, boolean)
     * @see Center#evalTextWithVariables(String, boolean)
     */
    public String evalTextWithVariables(String src) {
        return evalTextWithVariables(src, false);
    }

    /**
     * Variables in the expression are evaluated from corresponding
     * {@link Variable} objects.
     * 
     * @param src text perhaps containing variables
     * @param escapeChars whether special characters are escaped
     * @return resolved string.
     * @see Variable
     * @see VariableHome#evalText(Center, String, boolean)
     * @see Center#evalTextWithVariables(String)
     */
    public String evalTextWithVariables(String src, boolean escapeChars) {
        // Resolution is done by VariableHome.evalText, which gets this Center to look up the
        // variables.
        return VariableHome.evalText(this, src, escapeChars);
    }

    // =================================================================================
    // DIALOG-Behandlung
    // =================================================================================

    /**
     * Erzeugt eine Dialog-Definition und setzt sie als aktuelle Definition.
     * 
     * @param useStationBar
     */
    public DialogDef createDialogDef(boolean useStationBar) {
        // Only a main Center may create definitions. The new definition becomes the current dialog
        // of this Center's dtFactory, so later factory calls build into it.
        if (mainCenter != null)
            throw new IllegalStateException("not allowed");
        DialogDef dd = new DialogDef(this, useStationBar);
        dtFactory.setDialog(dd);
        return dd;
    }

    public DialogDef createDialogDef(boolean useStationBar, int aWidth, int aHeight) {
        if (mainCenter != null)
            throw new IllegalStateException("not allowed");
        DialogDef dd = new DialogDef(this, useStationBar, aWidth, aHeight);
        dtFactory.setDialog(dd);
        return dd;
    }

    /**
     * Nur noetig, wenn kein Dialog (create..) aufgerufen wird.
     */
    public void clearActDialogDef() {
        if (mainCenter != null)
            throw new IllegalStateException("not allowed");
        dtFactory.setDialog(null);
    }

    /**
     * Erzeugt einen Dialog.
     * 
     * @param aWidth, aHeight Groesse.
     * @return Dialog zum laufend aktualisieren.
     */
    public Dialog createDialog(int aWidth, int aHeight) {
        // Each dialog gets its own factory and its own DialogHomes, built from this Center's
        // shared dialogHomes, so dialogs do not share a current definition.
        return new Dialog(this, new DtFactory(this), new DialogHomes(this, dialogHomes), aWidth, aHeight);
    }

    public PopDialog createPopDialog(boolean asInitDialog, int aXPos, int aYPos, int aWidth, int aHeight) {
        // Built the same way as createDialog, with an extra flag and a position.
        return new PopDialog(this, new DtFactory(this), new DialogHomes(this, dialogHomes), asInitDialog, aXPos, aYPos, aWidth,
                aHeight);
    }

    /**
     * Hilfsfunktion fuer ImageDefs. Die PixmapHome des aktuellen Dialogs und
     * die Editor-PixmapHomes werden durchsucht.
     * 
     * @param name
     * @return null, falls nicht gefunden.
     */
    public Pixmap findPixmapInDialogs(String name, PixmapHome actHome) {
        // Search order: first the active dialog's PixmapHome, then the editor homes in list order;
        // the first hit wins.
        PixmapHome ph = null;
        Pixmap pixmap = null;
        if (screen != null) {
            Dialog d = screen.getActDialog();
            if (d != null) {
                ph = d.getPixmapHome();
            }
            // The active dialog's home is skipped if it is actHome or the global pixmapHome, so
            // neither of those two is searched here.
            if (ph != null && ph != actHome && ph != pixmapHome) {
                pixmap = ph.getPixmap(name);
                if (pixmap != null) {
                    return pixmap;
                }
            }
        }
        Enumeration e = editorPixmapHomes.elements();
        while (e.hasMoreElements()) {
            ph = (PixmapHome) e.nextElement();
            // Null entries in editorPixmapHomes are skipped instead of causing an exception.
            if (ph == null) {
                continue;
            }
            pixmap = ph.getPixmap(name);
            if (pixmap != null) {
                return pixmap;
            }
        }
        return null;
    }

    // =================================================================================
    // Screen-Hilfsroutinen
    // =================================================================================

    /**
     * Loads an image; a suffix ":zoom=200%" loads it with zoom factor 2.
     */
    public ScreenImage loadImage(String anImageName) {
        // Whatever follows the last colon is always cut off. Only the exact text "zoom=200%"
        // changes the zoom: "valve.png:zoom=200%" loads "valve.png" with factor 2, and any other
        // suffix loads with factor 1.
        int zf = 1;
        int idx = anImageName.lastIndexOf(':');
        if(idx >= 0) {
            String s = anImageName.substring(idx+1);
            anImageName = anImageName.substring(0,idx);
            if(s.equals("zoom=200%")) {
                zf = 2; 
            }
        }
        return imageSpi.loadImage(anImageName, zf);
    }
     
    public ScreenImage createImage(int imgW, int imgH, byte[] data) {
        // Passed straight to the image implementation; the data layout is up to that
        // implementation.
        return imageSpi.createImage(imgW, imgH, data);
    }

    // =================================================================================
    // Timer und Systemzeit-Hilfsroutinen
    // =================================================================================
 
    public int getNextDialogId() {
        // Post-increment, so the first id is 0 and each call returns a new number.
        return nextDialogId++;
    }

    public long getActTimeCounterMillis() {
        // Example: after 37 ticks this returns 3700. The value is reset to 0 by every start().
        return timeCounter * 100;
    }

    /**
     * Gets the last time a user interacted with the screen.
     */
    public long getLastInteractionMillis() {
        // Without a screen there is no interaction tracking, so 0 is returned.
        if (screen == null) {
            return 0;
        } else {
            return screen.getLastInteractionMillis();
        }
    }

    /**
     * Returns the time-difference of the server time to the normal time of
     * the system in seconds.
     */
    public int getServerTimeDiffSeconds() {
        // A sub-center always reports its main Center's offset, so all centers share one server
        // time.
        if (mainCenter != null) {
            return mainCenter.serverTimeDiffSeconds;
        }
        return serverTimeDiffSeconds;
    }

    public void setServerTime(int aServerTime) {
        if (mainCenter != null) {
            // Forwarded so the offset is stored only in the main Center.
            mainCenter.setServerTime(aServerTime);
            return;
        }
        // Example: a server time of 1000050 against a local 1000000 seconds gives an offset of 50.
        int now = (int) (SystemTime.getCurrentTimeMillis() / 1000);
        serverTimeDiffSeconds = aServerTime - now;
    }

    /**
     * Timer-listeners are called with the delay from their getDelay().
     * Delays of 0 or less are ignored.
     */
    public final void addTimerListener(Component.TimerListener tl) {
        // The capacity is 64 from the constructor; adding more throws instead of growing.
        if (timerListeners.isFull()) {
            throw new CapacityExceedsException("too many global timer listeners");
        }
        timerListeners.addElement(tl);
    }

    public final void removeTimerListener(Component.TimerListener tl) {
        timerListeners.removeElement(tl);
    }

    // =================================================================================
    // Callback-Implementierungen von Screen
    // =================================================================================

    public void setDialog(Dialog aDialog) {
        // These screen operations need a screen and throw IllegalStateException on a Center
        // without one.
        if (screen == null) {
            throw new IllegalStateException();
        }
        screen.setDialog(aDialog);
    }

    public void setPopDialog(PopDialog aDialog) {
        if (screen == null) {
            throw new IllegalStateException();
        }
        screen.setPopDialog(aDialog);
    }

    public void unsetDialog() {
        if (screen == null) {
            throw new IllegalStateException();
        }
        screen.unsetDialog();
    }

    public void popDialog() {
        if (screen == null) {
            throw new IllegalStateException();
        }
        screen.popDialog();
    }

    /**
     * No further Keyboard input or mouse-klicks.
     */
    public void lockDialogInput() {
        if (screen == null) {
            throw new IllegalStateException();
        }
        screen.lockDialogInput();
    }

    public Dialog getActDialog() {
        // Unlike the other screen methods, this returns null when there is no screen.
        if (screen == null) {
            return null;
        } else {
            return screen.getActDialog();
        }
    }

    /**
     * Entry point for mouse presses from the embedding code; the screen handles them.
     */
    public void doPressed(int pointX, int pointY) {
        if (screen == null) {
            throw new IllegalStateException();
        }
        screen.onPressed(pointX, pointY);
    }

    /**
     * Returns the screen's result for the key event.
     */
    public boolean doKey(KeyEvent event) {
        if (screen == null) {
            throw new IllegalStateException();
        }
        return screen.onKey(event);
    }

    // =================================================================================
    // Browser-Routing
    // =================================================================================

    /**
     * clipboard-handling
     */
    public void toClipboard(String s) {
        // All browser routing tolerates a null browser except setPingVersion and getInitArguments.
        if (browser != null) {
            browser.toClipboard(s);
        }
    }

    public String fromClipboard() {
        if (browser == null) {
            return null;
        } else {
            return browser.fromClipboard();
        }
    }

    public void setPingVersion(int aPingVersion) {
        // Requires a non-null browser.
        browser.setPingVersion(aPingVersion);
    }

    public int getMaxServerDelaySeconds() {
        if (browser == null) {
            // With no browser, 0 is returned.
            return 0;
        } else {
            return browser.getMaxServerDelaySeconds();
        }
    }

    public Browser.InitArguments getInitArguments() {
        // Requires a non-null browser.
        return browser.getInitArguments();
    }

    public void getAndSaveResource(String anObjectId, String aSaveFilename) {
        if (browser == null) {
            return;
        }
        browser.getAndSaveResource(anObjectId, aSaveFilename);
    }

    public void setHelpId(String aHelpId) {
        if (browser == null) {
            return;
        }
        browser.setHelpId(aHelpId);
    }

    /**
     * User wants to sign in.
     */
    public void handleLoginAction() {
        if (browser != null) {
            browser.handleLogin();
        }
    }

    /**
     * User wants to exit program.
     */
    public void handleExitAction() {
        if (browser != null) {
            browser.handleExit();
        }
    }

    // =================================================================================
    // TimerListener
    // =================================================================================

    @Override
    public int getDelay() {
        // Used when a sub-center is registered with its main Center: (1 + 50) / 100 is 0 ticks, so
        // the sub-center runs on every tick.
        return 1;
    }

    /**
     * Reicht das Timer-Event an den Screen und an die globalen
     * Timer-Listeners weiter. Delays werden auf Vielfache von 100ms gerundet.
     */
    @Override
    public void onTimer(long aTimeCount) {
        // The screen always gets every tick; only the global listeners are filtered by their
        // delay.
        if (screen != null) {
            setTimerPoint(TP_ONSCREENTIMER);
            screen.onTimer(aTimeCount);
        }
        if (timerListeners.isEmpty() == false) {
            setTimerPoint(TP_ONTIMER);
            Enumeration en = timerListeners.elements();
            // aTimeCount is in milliseconds on the 100 ms grid, so tc is the tick number.
            long tc = aTimeCount / 100;
            while (en.hasMoreElements()) {
                Component.TimerListener tl = (Component.TimerListener) en.nextElement();
                int delay = tl.getDelay();
                if (delay <= 0) {
                    continue;
                }
                // Rounds the delay to whole ticks. For 250 ms, (250 + 50) / 100 = 3, so the
                // listener runs when tc % 3 == 0, i.e. every 300 ms. For 1 to 149 ms the result is
                // 0 or 1, which means every tick.
                delay = (delay + 50) / 100;
                if (delay > 1) {
                    if (tc % delay != 0) {
                        continue;
                    }
                }
                tl.onTimer(aTimeCount);
            }
        }
        // Back to idle, so the check thread sees progress after each dispatch.
        setTimerPoint(TP_IDLE);
    }

    // =================================================================================
    // Inner class - TimerThread
    // =================================================================================

    /**
     * Ruft alle 100ms onTimer auf. Ist das System zu langsam, werden die
     * verpassten Zeiteinheiten uebersprungen.
     */
    class TimerThread extends Thread {

        /**
         * Runs until stop() replaces or clears timerThread; every loop checks identity with this
         * thread.
         */
        @Override
        public void run() {
            // Die jetzige Zeit muss neu gesetzt werden.
            secondsVariable.updateTime();
            // The schedule is kept in lastupdatemillis, the time of the next planned tick, and
            // advances in 100 ms steps.
            long lastupdatemillis = SystemTime.getCurrentTimeMillis();
            try {
                while (timerThread == this) { // sonst sicher gestoppt
                    setTimerPoint(TP_IDLE);
                    while (timerThread == this) { // sonst sicher gestoppt
                        long now = SystemTime.getCurrentTimeMillis();
                        // Reports a clock that went back more than 100 ms; the sleep branch then
                        // corrects this because the computed wait exceeds 200 ms.
                        if (now < lastupdatemillis - 100) {
                            // das sollte nicht vorkommen
                            System.out.println("oohps: " + (lastupdatemillis - now));
                        }
                        // Running late: the schedule is moved past now in 100 ms steps and one
                        // tick fires at once. Example: last=1000, now=1250 makes last 1300; the
                        // skipped ticks are not replayed, and timeCounter grows by one only.
                        if (now - lastupdatemillis >= 100) {
                            // dann ist das System nicht leistungsfaehig genug.
                            Logger.finer("client too slow");
                            while (lastupdatemillis < now) {
                                lastupdatemillis += 100;
                            }
                        } else {
                            // On time: sleep until the planned tick. Example: last=1000, now=1030
                            // sleeps 70 ms, then last becomes 1100.
                            long millis = 100 - (now - lastupdatemillis);
                            // A wait above 200 ms only happens after the clock went back; the
                            // schedule restarts from now with a plain 100 ms wait.
                            if (millis > 200) {
                                Logger.finest("Waiting more than a 2/10s: " + millis + " -> correcting time");
                                lastupdatemillis = now;
                                millis = 100;
                            }
                            setTimerPoint(TP_SLEEP);
                            try {
                                sleep(millis);
                            } catch (InterruptedException ire) {
                                // An interrupt from stop() ends the loop. Any other interrupt,
                                // such as one from CheckThread, is logged and the tick goes on.
                                if (timerThread != this) { // sonst sicher gestoppt
                                    break; // beim stop
                                }
                                Logger.fine("Sleeping (" + millis + ") is interrupted");
                            }
                            setTimerPoint(TP_IDLE);
                            millis = SystemTime.getCurrentTimeMillis() - now;
                            if (millis > 200) {
                                Logger.finest("Sleeping more than a 2/10s: " + millis);
                            }
                            lastupdatemillis += 100;
                        }
                        // Checked again after sleeping, so no tick runs once stop() has cleared
                        // timerThread.
                        if (timerThread != this) { // sonst sicher gestoppt
                            break;
                        }
                        setTimerPoint(TP_UPDATETIME);
                        secondsVariable.updateTime();
                        setTimerPoint(TP_IDLE);
                        // The tick count is passed before incrementing, so the first onTimer call
                        // gets 0.
                        try {
                            onTimer(timeCounter * 100);
                        } catch (RuntimeException re) {
                            re.printStackTrace();
                        }
                        timeCounter++;
                    }
                }
            } catch (RuntimeException re) {
                re.printStackTrace();
            }
            // Clears timerThread only if it still points to this thread, so a thread started since
            // then is left alone.
            if (timerThread == this) {
                timerThread = null;
            }
            setTimerPoint(TP_EXIT);
        }

    }

    /**
     * Each call bumps the counter so CheckThread can tell that the timer thread moved on, and
     * records the stage for the log.
     */
    private void setTimerPoint(String aTimerPoint) {
        timerPointCounter++;
        timerPoint = aTimerPoint;
    }

    // =================================================================================
    // Check-thread
    // =================================================================================

    /**
     * Check the timer thread, for locks for more than 3 seconds.
     */
    class CheckThread extends Thread {
        /**
         * The timer thread this checker was started for; once it is no longer the current one, the
         * checker ends.
         */
        private final TimerThread actTimerThread;

        private long lastTimerPointCounter;

        /**
         * Counts consecutive one-second checks with no timer progress; any progress resets it to
         * 0.
         */
        private int badCounter;

        /**
         * @param aTimerThread the timer thread to check.
         */
        CheckThread(TimerThread aTimerThread) {
            this.actTimerThread = aTimerThread;
        }

        @Override
        public void run() {
            if (actTimerThread == null) {
                return;
            }
            try {
                badCounter = 0;
                for (;;) {
                    // The counter is sampled before sleeping; an unchanged value after one second
                    // means no setTimerPoint call happened in between.
                    lastTimerPointCounter = timerPointCounter;
                    sleep(1000);
                    if (actTimerThread != timerThread) {
                        return;
                    }
                    if (lastTimerPointCounter >= timerPointCounter) {
                        // Reports only after more than three stalled seconds in a row, then again
                        // every further stalled second.
                        if (++badCounter > 3) {
                            // Compared by reference, which works because setTimerPoint stores the
                            // TP_ constants themselves. A thread stuck in sleep is interrupted,
                            // and the timer loop logs that and goes on.
                            if (timerPoint == TP_SLEEP) { // wegen sleep, interrupt
                                Logger.info("System locked while in sleep");
                                TimerThread tt = timerThread;
                                if (tt != null) {
                                    tt.interrupt();
                                }
                            } else {
                                Logger.severe("System locked in state: " + timerPoint);
                            }
                        }
                    } else {
                        badCounter = 0;
                    }
                }
            } catch (InterruptedException ie) {
                // The checker only stops on an interrupt here; nothing else restarts it.
                Logger.severe("Check-thread interrupted");
            }
        }

    }

    // =================================================================================
    // SETTER
    // =================================================================================
    
    private void setScreenSpi(ScreenSpi aScreenSpi) {
        this.screenSpi = aScreenSpi;
    }
    
    private void setImageSpi(ImageSpi anImageSpi) {
        this.imageSpi = anImageSpi;
    }

}
