/*
 * Declares what the UI client's communication layer needs from its hosting browser. That covers
 * connection-state codes with keys for their labels, the init arguments that describe the client,
 * and callbacks for incoming data, connection loss, errors, sessions, resources, progress,
 * clipboard, login and exit. AbstractInitArguments fixes the color, redraw, security and pixmap
 * values, and StandardInitArguments fills in the rest from its constructor. Fields declared in an
 * interface are implicitly public, static and final, and nested classes are implicitly public and
 * static, so both argument classes can be created without any Browser instance.
 */
package de.sytanex.ddc4000.uiclient.browser;

import de.sytanex.ddc4000.uiclient.dml.CloseException;
import de.sytanex.ddc4000.uiclient.dml.ConnectionDeniedException;
import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.CommSpi;

import java.util.Properties;

/**
 * 
 * Browser interface
 * 
 */
public interface Browser {

    /**
     * Shared key for the session id variable, paired by name with getSessionId and setSessionId.
     */
    static final String VARNAME_SESSIONID = "sessionId";

    /* start connection states */
    static final int CONNSTATE_OFFLINE = 0;
    /**
     * The states are consecutive codes from 0 (OFFLINE) to 8 (READY); these are the values passed
     * to setConnectionState and returned by getConnectionState.
     */
    static final int CONNSTATE_PREINIT = 1;
    static final int CONNSTATE_ININIT = 2;
    static final int CONNSTATE_ININIT4SERVICE = 3;
    static final int CONNSTATE_ININIT4CUSTOMER = 4;
    static final int CONNSTATE_PREDIALOG = 5;
    /**
     * DENIED and CLOSED share their names with the ConnectionDeniedException and CloseException
     * declared by handleData; implementations decide which code path sets them.
     */
    static final int CONNSTATE_DENIED = 6;
    static final int CONNSTATE_CLOSED = 7;
    /**
     * READY is the highest code and the only state without a matching label key among the property
     * names below.
     */
    static final int CONNSTATE_READY = 8;
    /* end connection states */

    /* start property names */
    static final String PROP_OFFLINE_LABEL = "offline_label";
    /**
     * Each key names the label text for one state, in the same order as the codes from OFFLINE to
     * CLOSED, for use by getConnectionStateLabel implementations.
     */
    static final String PROP_PREINIT_LABEL = "preinit_label";
    static final String PROP_ININIT_LABEL = "ininit_label";
    static final String PROP_ININIT4SERVICE_LABEL = "ininit4service_label";
    static final String PROP_ININIT4CUSTOMER_LABEL = "ininit4customer_label";
    static final String PROP_PREDIALOG_LABEL = "predialog_label";
    /**
     * DENIED maps to a key spelled conndenied and CLOSED to connclosed, while the other keys reuse
     * the state name unchanged.
     */
    static final String PROP_CONNDENIED_LABEL = "conndenied_label";
    static final String PROP_CONNCLOSED_LABEL = "connclosed_label";
    /* end property names */

    interface InitArguments {
        /**
         * Returns name of browser, e.g. "Microsoft Internet Explorer, 5.0"
         * 
         * @return browser name
         */
        String getBrowserType();

        /**
         * Returns type of client.
         * 
         * @return client type
         */
        String getClientType();

        /**
         * Width of application area (in pixel).
         * 
         * @return width
         */
        int getWidth();

        /**
         * Heigth of application area (in pixel).
         * 
         * @return height
         */
        int getHeight();

        /**
         * Returns client color bitmask. (Bit n set equal color table available with 2^n colors.)
         * 
         * @return colorbitmask
         */
        String getColors();

        /**
         * Size which represents a standard font point (pt).
         * 
         * @return dpi size
         */
        int getDpiSize();

        /**
         * Time to redraw (in milliseconds), try as minimum as possible. A reasonable guess is 100ms.
         * 
         * @return time to redraw
         */
        int getRedrawMillis();

        /**
         * Security version supported by client.
         * 
         * @return security version
         */
        int getSecurityVersion();

        /**
         * Version of flex pixmap supported by client.
         * 
         * @return flex pixmap version
         */
        int getFlexPixmapVersion();

        /**
         * Language of client.
         * 
         * @return language
         */
        String getLanguage();

        /**
         * Returns additional arguments.
         * 
         * @return additional arguments
         */
        String[] getExtendedArguments();
    }

    /**
     * Leaves browser type, client type, size, DPI, language and extended arguments to subclasses,
     * and supplies fixed values for the four protocol-related getters below.
     */
    abstract class AbstractInitArguments implements InitArguments {

        /**
         * Returns client color bitmask. (Bit n set equal color table available with 2^n colors.)
         * 
         * @return colorbitmask
         */
        public String getColors() {
            // Returned as the text "256", not as a number, because getColors is typed String in
            // InitArguments.
            return "256";
        }

        /**
         * Time to redraw (in milliseconds), try as minimum as possible. A reasonable guess is 100ms.
         * 
         * @return time to redraw
         */
        public int getRedrawMillis() {
            // Fixed at 100 ms regardless of the actual drawing speed; a subclass must override
            // this method to report a measured value.
            return 100;
        }

        /**
         * Security version supported by client.
         * 
         * @return security version
         */
        public int getSecurityVersion() {
            // Security version 2 is reported for every client built on this class unless a
            // subclass overrides it.
            return 2;
        }

        /**
         * Version of flex pixmap supported by client.
         * 
         * @return flex pixmap version
         */
        public int getFlexPixmapVersion() {
            // Reports flex pixmap version 1 for every client built on this class unless a subclass
            // overrides it.
            return 1;
        }
    }

    /**
     * There are no setters, but the fields are protected and non-final, so subclasses can change
     * them after construction.
     */
    class StandardInitArguments extends AbstractInitArguments {
        protected String browserType;
        protected String clientType;
        protected int width;
        protected int height;
        protected int dpiSize;
        protected String language;
        protected String[] extendedArguments;

        /**
         * Stores every value as passed, without validation: null strings, zero or negative sizes
         * and a null array are all accepted.
         */
        public StandardInitArguments(String aBrowserType, String aClientType, int aWidth, int aHeight, int aDpiSize, String aLanguage, String[] anExtendedArguments) {
            browserType = aBrowserType;
            clientType = aClientType;
            width = aWidth;
            height = aHeight;
            dpiSize = aDpiSize;
            language = aLanguage;
            // The array reference is kept, not copied, so later changes by the caller show through
            // getExtendedArguments.
            extendedArguments = anExtendedArguments;
        }

        /**
         * Returns name of browser, e.g. "Microsoft Internet Explorer, 5.0"
         * 
         * @return browser name
         */
        public String getBrowserType() {
            // Returns null if the constructor received null; nothing substitutes a default.
            return browserType;
        }

        /**
         * Returns type of client.
         * 
         * @return client type
         */
        public String getClientType() {
            // The client type is passed through unchanged and is not checked against any known set
            // of types.
            return clientType;
        }

        /**
         * Width of application area (in pixel).
         * 
         * @return width
         */
        public int getWidth() {
            // Width and height are returned as given, in pixels, with no check against the real
            // application area.
            return width;
        }

        /**
         * Heigth of application area (in pixel).
         * 
         * @return height
         */
        public int getHeight() {
            return height;
        }

        /**
         * Size which represents a standard font point (pt).
         * 
         * @return dpi size
         */
        public int getDpiSize() {
            // The DPI size is returned as given; nothing here derives it from the screen.
            return dpiSize;
        }

        /**
         * Language of client.
         * 
         * @return language
         */
        public String getLanguage() {
            // Returned as passed; no default language is applied when it is null.
            return language;
        }

        /**
         * Returns additional arguments.
         * 
         * @return additional arguments
         */
        public String[] getExtendedArguments() {
            // Returns the stored array itself, so callers can modify the arguments held by this
            // instance.
            return extendedArguments;
        }
    }

    /**
     * Returns arguments for dialog init.
     * 
     * @return init arguments
     */
    InitArguments getInitArguments();

    /**
     * Creates new Center and initializes with default settings.
     */
    void newCenter();

    /**
     * Returns a reference to the center.
     * 
     * @return a reference to center.
     */
    Center getCenter();

    /**
     * Passes incoming data to the center for analysis etc.
     * 
     * @param data
     *            the data to pass.
     * @param listener
     *            comm spi listener
     * @throws ConnectionDeniedException
     *             if connection was refused by the server.
     * @throws CloseException
     *             if connection was terminated by the server.
     */
    void handleData(byte[] data, CommSpi.Listener listener) throws ConnectionDeniedException, CloseException;

    /**
     * Connection was lost (no related listener available).
     * 
     * @param reason
     *            reason for connection loss
     * @param msg
     *            connection loss message (null to get standard message)
     */
    void connectionLost(int reason, String msg);

    /**
     * Returns the current connection status of the browser.
     * 
     * @return status
     */
    int getConnectionState();

    /**
     * Returns a readable label for the current connection state of the browser.
     * 
     * @return label
     */
    String getConnectionStateLabel();

    /**
     * Sets the the connection state.
     * 
     * @param aStatus
     *            the connection state to set.
     */
    void setConnectionState(int aStatus);

    /**
     * Shows an error message to the user. This message explains the error and alters how the user should behave after it.
     * 
     * @param error
     *            the error message
     */
    void showError(String error);

    /**
     * Returns the session id to the server.
     * 
     * @return the session id
     */
    String getSessionId();

    /**
     * Sets the session id to the server.
     * 
     * @param sessionId
     *            the session id
     */
    void setSessionId(String sessionId);

    /**
     * Returns resource identified by name and options.
     * 
     * @param name
     *            name of resource
     * @param ignoreParms
     *            (Case-insensitive) ignore parms
     * @param version
     *            (Case-insensitive) version of resource
     * @param forcePort
     *            Force port number for resource
     * @return resource data
     */
    byte[] loadResource(String name, boolean ignoreParms, boolean version, int forcePort);

    /**
     * Checks for a resource to be installed and then percolate the request for content data to the browser.
     * 
     * 
     * @param name
     *            name of resource
     * @param mime
     *            mime type of resource
     */
    void getAndSaveResource(String name, String mime);

    /**
     * Sets help identifier in customer application.
     * 
     * @param id
     *            id to set
     */
    void setHelpId(String id);

    /**
     * Flag, if DML input should be dumped.
     * 
     * @return flag for dump dml input
     */
    boolean getDumpDmlInput();

    /**
     * Dump DML input.
     * 
     * @param data
     *            data to dump in input stream
     */
    void dumpDmlInput(byte[] data);

    /**
     * Returns The maximum number of seconds to wait for a dialog from server until an error message pops up.
     * 
     * @return maximum time steps allowed for delay
     */
    int getMaxServerDelaySeconds();

    /**
     * Sets The maximum number of seconds to wait for a dialog from server until an error message pops up.
     * 
     * @param maxServerDelaySeconds
     *            maximum time steps allowed for delay
     */
    void setMaxServerDelaySeconds(int maxServerDelaySeconds);

    /**
     * Returns true if netprot messages should be traced.
     * 
     * @return true if verbose message should be printed.
     */
    boolean isNetprotVerbose();

    /**
     * Checks if use HTTP DML client.
     * 
     * @return true if use HTTP DML client
     */
    boolean getUseHttpDml();

    /**
     * Returns the ping version. 0=no ping, -1=server ping, 1=protocol ping
     * 
     * @return -1, 0 or 1
     */
    int getPingVersion();

    /**
     * Sets the ping version. 0=no ping, -1=server ping, 1=protocol ping
     * 
     * @param pingVersion
     *            the pingVersion to set
     */
    void setPingVersion(int pingVersion);

    /**
     * Gets the content of the PROPERTY as Properties object.
     * 
     * @return a Properties class instanciated by the DataDistribution Browser with the content of the given Datadistribution Property
     */
    Properties getNameProperties();

    /**
     * to send text messages to clipboard, this Browser can use.
     * 
     * @param s
     *            text to put on copy buffer
     */
    void toClipboard(String s);

    /**
     * retrieves content from the clipboard of the running OS.
     * 
     * @return the content of the clipboard as String
     */
    String fromClipboard();

    /**
     * Progress Bar Anzeige des Clients.
     * 
     * @param size
     *            max. size of progress bar
     */
    void startProgress(int size);

    /**
     * Progress Bar Anzeige des Clients.
     * 
     * @param counter
     *            current position in progress bar
     */
    void doProgress(int counter);

    /**
     * Progress Bar Anzeige des Clients.
     */
    void endProgress();

    /**
     * Returns UI string for the given id. With this method UI texts like "Yes", "No" for a MsgBox are delivered.
     * 
     * @param id
     *            the textid
     * @return the text
     */
    String getUiText(String id);

    /**
     * Login called.
     */
    void handleLogin();

    /**
     * Exit called.
     */
    void handleExit();

}
