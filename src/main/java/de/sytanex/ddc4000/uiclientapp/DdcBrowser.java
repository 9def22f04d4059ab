/*
 * Runs a desktop client that connects to a controller, renders server-sent DML dialogs into a
 * fixed 800x480 draw area and tracks connection progress as an integer state. main parses the
 * arguments, loads the application properties and calls init. init builds the frame, draws the
 * startup image, creates the ServerConnection, Center and DmlParser, and starts a
 * ConnectionThread; main then joins that thread. The thread reconnects and raises the state, and
 * it drops the connection when init data or the first dialog is late. Incoming blocks reach
 * handleData, which passes dialogs, init data, channel values and errors to the Center or the
 * error dialog, while connectionLost, newCenter and resetConnection return the screen to the
 * startup image.
 */
package de.sytanex.ddc4000.uiclientapp;

import de.tellara.kup.util.Cgi;
import de.tellara.kup.util.Logger;
import de.tellara.kup.util.PropertiesLoader;
import de.tellara.kup.util.SystemTime;
import de.tellara.kup.util.messages.Messages;
import de.sytanex.ddc4000.uiclient.browser.Browser;
import de.sytanex.ddc4000.uiclient.browser.ServerConnection;
import de.sytanex.ddc4000.uiclient.dml.ChannelDataConsumingObject;
import de.sytanex.ddc4000.uiclient.dml.CloseException;
import de.sytanex.ddc4000.uiclient.dml.ConnectionDeniedException;
import de.sytanex.ddc4000.uiclient.dml.DmlException;
import de.sytanex.ddc4000.uiclient.dml.DmlParser;
import de.sytanex.ddc4000.uiclient.dml.DwErrorConsumingObject;
import de.sytanex.ddc4000.uiclient.dml.InitDataConsumingObject;
import de.sytanex.ddc4000.uiclient.dml.MessageBoxConsumingObject;
import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.CommSpi;
import de.sytanex.ddc4000.uiclient.dt.Dialog;
import de.sytanex.ddc4000.uiclient.dt.PopDialog;
import de.sytanex.ddc4000.uiclient.dt.ScreenImage;
import de.sytanex.ddc4000.uiclient.dt.variable.Variable;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Toolkit;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.Properties;

import javax.swing.UIManager;

/**
 * One instance is created by main and kept in theBrowser; the frame and draw area it builds are
 * static, so the connection thread, the draw area and the inner classes all reach the same
 * objects.
 */
public class DdcBrowser implements Browser {

	/**
	 * the current browser's instance or null if not initialized
	 */
	public static DdcBrowser theBrowser;
	/**
	 * Set by init and null before it; the progress methods and handleExit call it without a null
	 * check, so they need init to have run.
	 */
	public static DdcBrowserFrame theBrowserFrame;
	/**
	 * Shared by rendering, connectionLost, newCenter and resetConnection, which all redraw the
	 * startup image into it, and by toClipboard for its text field.
	 */
	public static ApplicationDrawArea drawArea;

	/**
	 * Cleared by the -q option in main; while true, getHttpInputStream prints each requested
	 * resource name without the session id.
	 */
	private static boolean dumpHttpResourceRequests = true;

	/**
	 * Fixed screen geometry returned by the static getters; the same values size the Center, the
	 * WVGA init arguments and the startup image zoom check.
	 */
	private static final int screenWidth = 800;
	private static final int screenHeight = 480;
	private static final int screenDpiSize = 133;

	/**
	 * dumpDmlInput compares these prefixes against raw blocks, so the header must match byte for
	 * byte, including the trailing CR LF, or the block is not dumped at all.
	 */
	private final String DML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n";
	private final String DML_CHANNEL = "<ChannelData";
	private final String DML_PINGREPLY = "<PINGREPLY";

	private Center center;
	private DmlParser dmlParser;
	private ServerConnection serverConnection;
	private ConnectionThread connThread;
	private ScreenImage.AwtScreenImage startupImage;
	private int startupImageZoomFactor;
	/**
	 * Labels in getConnectionStateLabel: 0 offline, 1 waiting for init, 2 initializing, 3 and 4
	 * starting service or customer level, 5 waiting for a dialog, 6 denied, 7 closed; handleData
	 * sets 8 once a dialog or message box is shown. setConnectionState only raises it, so lowering
	 * is done by direct assignment.
	 */
	private int connectionState;
	/**
	 * nameProperties is handed to every Center; connstateProperties backs the state labels, and
	 * connectionLost writes close reasons into it at run time.
	 */
	private Properties nameProperties;
	private Properties connstateProperties;
	private Dialog actDialog;
	/**
	 * Remembered from the last init data so that a dialog that fails to install can be requested
	 * again.
	 */
	private String startDialogCommand;
	private ErrorDialog errorDialog;
	/**
	 * Filled lazily from the Center's "sessionId" variable or through setSessionId; cleared by
	 * stopConnection, resetConnection and connectionLost so a new session fetches it again.
	 */
	private String sessionId;
	private boolean netprotVerbose = false;
	/**
	 * With usePingControl false getPingVersion reports 0; pingVersion itself only ever holds 1 or
	 * 2.
	 */
	private boolean usePingControl = true;
	private int pingVersion = 1;
	private int maxServerDelaySeconds = 20;
	/**
	 * Converted to milliseconds in the ConnectionThread constructor; anything under one second
	 * becomes 30 seconds there.
	 */
	private int maxPreInitTimeoutSeconds = 30;
	private int maxPreDialogTimeoutSeconds = 30;
	private String language;
	/**
	 * Holds the text last given to toClipboard; fromClipboard returns only this field, never the
	 * system clipboard.
	 */
	String pasteBuffer = null;

	private static final String BROWSER_TYPE = "DmlBrowser-Applet";
	private static final String CLIENT_TYPE_WVGA = "DmlBrowser-JavaApp";
	private static final String[] EXT_INIT_ARGS = { "rsccntrl", "1", "pwvv",
			"2" };

	/**
	 * Order matters: the property sets come first, then the frame, draw area and startup image,
	 * because ServerConnection and Center take the draw area and image; the thread starts last,
	 * once center and serverConnection exist for it to use. A port of zero or less falls back to
	 * the configured port, so main passes -1 when no -p option was given.
	 */
	private void init(boolean aPropsLoaded, int aDdcPort) {

		connstateProperties = new Properties();
		InputStream is = getClass()
				.getResourceAsStream(
						"/de/sytanex/ddc4000/uiclient/browser/connstates.props");
		// A missing resource leaves the set empty, and getConnectionStateLabel then falls back to
		// its built-in English defaults.
		if (is != null) {

			try {
				PropertiesLoader.load(connstateProperties,
						new InputStreamReader(is, "UTF8"));
			} catch (UnsupportedEncodingException uee) {
				uee.printStackTrace();
			}
		}
		// Loaded from connstates.props and then from dflttext.props into the same set, so a key
		// present in both ends up with the dflttext value.
		nameProperties = new Properties();
		is = getClass()
				.getResourceAsStream(
						"/de/sytanex/ddc4000/uiclient/browser/connstates.props");
		if (is != null) {

			try {
				PropertiesLoader.load(nameProperties, new InputStreamReader(is,
						"UTF8"));
			} catch (UnsupportedEncodingException uee) {
				uee.printStackTrace();
			}
		}

		is = getClass()
				.getResourceAsStream(
						"/de/sytanex/ddc4000/uiclient/browser/dflttext.props");
		if (is != null) {

			try {
				PropertiesLoader.load(nameProperties, new InputStreamReader(is,
						"UTF8"));
			} catch (UnsupportedEncodingException uee) {
				uee.printStackTrace();
			}
		}
		// language stays null unless the configuration asks for the controller language; both init
		// argument sets return this field as it is.
		maxServerDelaySeconds = ApplicationProperties.getMaxServerDelaySeconds();
		if (ApplicationProperties.getUseDdcLang())
			language = ApplicationProperties.getDdcLang();

		connectionState = 0;

		theBrowserFrame = new DdcBrowserFrame();
		theBrowserFrame.setIconImage(Toolkit.getDefaultToolkit().getImage(
				this.getClass().getResource(
						"/de/sytanex/ddc4000/uiclientapp/images/winicon.gif")));
		// theBrowser must already be assigned here; main sets it before calling init.
		drawArea = new ApplicationDrawArea(theBrowser);
		theBrowserFrame.init(drawArea);
		theBrowserFrame.setVisible(true);
		theBrowserFrame.toFront();
		String dfltbgname;
		// With the fixed 800x480 constants this condition always holds, so the WVGA background is
		// the one loaded.
		if ((DdcBrowser.getScreenWidth() >= 800) && (DdcBrowser.getScreenHeight() >= 480))
			dfltbgname = "/de/sytanex/ddc4000/uiclient/browser/dfltbg_wvga.gif";
		else
			dfltbgname = "/de/sytanex/ddc4000/uiclient/browser/dfltbg.gif";
		startupImage = drawArea.loadImage(dfltbgname, 1);
		if (startupImage != null) {
			// The image is drawn at double size only if the doubled image fits: a 400x240 image
			// gives 800x480 and zoom 2, while one 401 pixels wide stays at zoom 1.
			if ((2 * startupImage.width <= DdcBrowser.getScreenWidth())
					&& (2 * startupImage.height <= DdcBrowser.getScreenHeight()))
				startupImageZoomFactor = 2;
			else
				startupImageZoomFactor = 1;
			drawArea.drawImage(startupImageZoomFactor, startupImage, 0, 0,
					startupImage.width, startupImage.height, 0, 0, -1);
			drawArea.repaint();
		}

		// The Center shares this connection and the startup image; newCenter later builds its
		// replacement from the same serverConnection.
		serverConnection = new ServerConnection(this);
		center = new Center(this, DdcBrowser.getScreenWidth(), DdcBrowser.getScreenHeight(), DdcBrowser
				.getScreenDpiSize(), drawArea, drawArea, serverConnection,
				startupImage, nameProperties);
		dmlParser = new DmlParser(this);
		// Start connection thread

		if (aDdcPort <= 0)
			aDdcPort = ApplicationProperties.getDdcPort();
		connThread = new ConnectionThread(ApplicationProperties.getDdcIp(), aDdcPort,
				ApplicationProperties.getUseHttpDml(), ApplicationProperties.getClientPlatform());
		connThread.start();
	}

	/**
	 * stops the connection (and the connection thread)
	 */
	void stopConnection() {
		// Clearing alive and interrupting makes a thread blocked in sleep throw, hit its catch
		// block, see alive false and leave the loop; the Center is then stopped and disposed and
		// all three references are dropped, so getActHost and getActPort fall back to the
		// configuration.
		if (connThread != null) {
			connThread.alive = false;
			connThread.interrupt();
			connThread = null;
		}
		if (serverConnection != null) {
			serverConnection.exit();
			serverConnection = null;
		}
		if (center != null) {
			center.stop();
			center.dispose();
			center = null;
		}
		sessionId = null;
	}

	/**
	 * controlled reset of connection
	 */
	void resetConnection(String aHost, int aPort, boolean aUseHttp,
			String aClientPlatform) {
		// Identical settings leave the running connection untouched; otherwise the session, the
		// dialog and the state are reset and the startup image is redrawn.
		if ((connThread != null) && aHost.equals(connThread.host)
				&& (aPort == connThread.port)
				&& (aUseHttp == connThread.useHttp)
				&& (aClientPlatform == null ? connThread.clientPlatform == null
						: aClientPlatform.equals(connThread.clientPlatform))) {
			return;
		}

		sessionId = null;
		if (center != null) {
			center.unsetDialog();
		}
		if (center != null) {
			center.stop();
		}
		connectionState = 0;
		drawArea.drawImage(startupImageZoomFactor, startupImage, 0, 0,
				startupImage.width, startupImage.height, 0, 0, -1);
		drawArea.repaint();
		if (theBrowserFrame != null) {
			theBrowserFrame.endProgress();
		}
		// Without a thread a new one is started. Otherwise the open connection is closed and the
		// running thread's fields are replaced, so its next pass sees the disconnect and
		// reconnects to the new host and port.
		if (connThread == null) {
			connThread = new ConnectionThread(aHost, aPort, aUseHttp,
					aClientPlatform);
			connThread.start();
		} else {
			if ((serverConnection != null) && serverConnection.isConnected()) {
				serverConnection.exit();
			}
			// Pauses half a second between closing the old connection and switching the target; an
			// interrupt during the pause is ignored.
			try {
				Thread.sleep(500l);
			}
			catch (InterruptedException ie) {
			}
			connThread.host = aHost;
			connThread.port = aPort;
			connThread.useHttp = aUseHttp;
			connThread.clientPlatform = aClientPlatform;
		}
	}

	/**
	 * Reports the configured flag, not the useHttp value held by the connection thread.
	 */
	@Override
	public boolean getUseHttpDml() {
		return ApplicationProperties.getUseHttpDml();
	}

	/**
	 * The thread's current target wins over the configuration, so a resetConnection also redirects
	 * HTTP resource requests; getActPort follows the same rule.
	 */
	public String getActHost() {
		if (connThread != null)
			return connThread.host;
		return ApplicationProperties.getDdcIp();
	}

	public int getActPort() {
		if (connThread != null)
			return connThread.port;
		return ApplicationProperties.getDdcPort();
	}

	/**
	 * gets an InputStream for the given resource via HTTP (GET)
	 * 
	 * @param aResourceName
	 *            a string containing the resource's file name. may contain
	 *            query parameters.
	 * 
	 * @return an input stream for the resource, or <code>null</code> if the
	 *         URL is malformed.
	 * @exception IOException
	 *                If an I/O error occurs.
	 */
	public InputStream getHttpInputStream(String aResourceName,
			boolean aUseCache, boolean aDontUseSid, int aReadTimeoutMillis)
			throws IOException {
		// always start absolute
		try {
			String rname = aResourceName;

			// Names are made absolute, for example "img/a.gif" becomes "/img/a.gif"; an empty name
			// fails in charAt with an unchecked exception.
			if (aResourceName.charAt(0) != '/') {
				rname = '/' + aResourceName;
			}
			// Any failure while reading the variable, including a null Center, is swallowed and
			// leaves sessionId null, so the request is then sent without a session id.
			if (sessionId == null) {
				try {
					Variable var = getCenter().variableHome
							.get("sessionId");
					if (var != null) {
						sessionId = var.getValue();
					}
				} catch (Exception exc) {
				}
			}
			// the session id is kept out of the printed resource name
			String logname = rname;
			// With session id abc, "/img/a.gif" becomes "/img/a.gif?sid=abc" and "/x?y=1" becomes
			// "/x?y=1&sid=abc"; caching is switched off because per-session content can change.
			if (sessionId != null && !aDontUseSid) {
				aUseCache = false; // if using session the resource may change
				if (rname.indexOf('?') >= 0)
					rname += "&sid=" + sessionId;
				else
					rname += "?sid=" + sessionId;
			}
			if (dumpHttpResourceRequests)
				System.out.println("Hole Resource via http: " + logname);

			// The URL is built from the current target, so a resetConnection in progress changes
			// where resources come from.
			URL url = new URL("http", getActHost(), getActPort(), rname);

			URLConnection urlconn = url.openConnection();
			// Connecting may take ten seconds, and reading is bounded by the caller's value, where
			// 0 means URLConnection waits without limit.
			urlconn.setConnectTimeout(10000); // 10 secs...
			urlconn.setReadTimeout(aReadTimeoutMillis);

			urlconn.setUseCaches(aUseCache);
			InputStream is = urlconn.getInputStream();
			return is;
		} catch (MalformedURLException mue) {
			mue.printStackTrace();
		}
		return null;
	}

	public void setLanguage(String aLanguage) {
		language = aLanguage;
	}

	@Override
	public int getConnectionState() {
		return connectionState;
	}

	@Override
	public void setConnectionState(int aConnectionState) {
		// The state only moves upward: with state 5, a call with 1 is ignored, while a call with 8
		// stores it and repaints.
		if (connectionState >= aConnectionState) {

			return;
		}

		connectionState = aConnectionState;
		drawArea.repaint();
	}

	@Override
	public String getConnectionStateLabel() {
		// look for language key in properties
		String label = null;
		String labelkey = null;
		String dfltlabel = "unknown";
		// The default locale's language builds the suffix, for example "_de"; lookup tries
		// "key_de", then the plain key, then the built-in default.
		String langext = "_" + Locale.getDefault().getLanguage();

		// Unknown or later states such as 8 keep labelkey null, so the method returns null rather
		// than "unknown".
		final int CON_STATE_OFFLINE = 0;

		switch (connectionState) {
		case CON_STATE_OFFLINE:
			labelkey = "offline_label";
			dfltlabel = "waiting for connection";
			break;
		case 1:
			labelkey = "preinit_label";
			dfltlabel = "waiting for initialization";
			break;
		case 2:
			labelkey = "ininit_label";
			dfltlabel = "initializing";
			break;
		case 3:
			labelkey = "ininit4service_label";
			dfltlabel = "starting service level";
			break;
		case 4:
			labelkey = "ininit4customer_label";
			dfltlabel = "starting customer level";
			break;
		case 5:
			labelkey = "predialog_label";
			dfltlabel = "waiting for dialog";
			break;
		case 6:
			labelkey = "conndenied_label";
			dfltlabel = "unknown";
			break;
		case 7:
			labelkey = "connclosed_label";
			dfltlabel = "unknown";
			break;
		default:
			break;
		}
		if (labelkey != null) {
			label = connstateProperties.getProperty(labelkey + langext);
			if (label == null)
				label = connstateProperties.getProperty(labelkey);
			if (label == null)
				label = dfltlabel;
		}
		return label;
	}

	@Override
	public void connectionLost(int aCloseSate, String aCloseReason) {
		sessionId = null;
		// Close state 1, denied, beeps, ends the thread loop without interrupting it and sets
		// state 6; the given reason, or the localized "denied_label", becomes the label.
		if (aCloseSate == 1) {
			Toolkit.getDefaultToolkit().beep();
			if (connThread != null) {
				connThread.alive = false;
				connThread = null;
			}
			connectionState = 6;
			if (aCloseReason != null) {
				connstateProperties.put("conndenied_label", aCloseReason);
			} else {
				// gets the "denied_label" in correct language
				// (for default message)
				String langext = "_" + Locale.getDefault().getLanguage();
				String deniedlbl = connstateProperties
						.getProperty("denied_label" + langext);
				if (deniedlbl == null) {
					deniedlbl = connstateProperties.getProperty("denied_label");
					if (deniedlbl == null) {
						deniedlbl = "unknown";
					}
				}
				connstateProperties.put("conndenied_label", deniedlbl);
			}

		} else if (aCloseSate == 2) {
			// Close state 2, closed, keeps the thread alive so it reconnects; state 7 is not
			// overwritten by that thread's offline report.
			connectionState = 7;
			if (aCloseReason != null) {
				connstateProperties.put("connclosed_label", aCloseReason);
			} else {
				// gets the "broken_label" in correct language
				// (for default message)
				String langext = "_" + Locale.getDefault().getLanguage();
				String brokenlbl = connstateProperties
						.getProperty("broken_label" + langext);
				if (brokenlbl == null) {
					brokenlbl = connstateProperties.getProperty("broken_label");
					if (brokenlbl == null) {
						brokenlbl = "unknown";
					}
				}
				connstateProperties.put("connclosed_label", brokenlbl);
			}
		} else {
			// Any other close state beeps and returns to offline, state 0.
			Toolkit.getDefaultToolkit().beep();
			connectionState = 0;
		}
		if (theBrowserFrame != null) {
			theBrowserFrame.endProgress();
		}
		if (center != null) {
			center.unsetDialog();
		}
		if (center != null) {
			center.stop();
		}
		if (actDialog != null) {
			actDialog = null;
		}
		// Assigned states bypass setConnectionState, which could not lower them; the screen is
		// then reset to the startup image, or to a filled rectangle when none was loaded.
		if (startupImage != null) {
			drawArea.drawImage(startupImageZoomFactor, startupImage, 0, 0,
					startupImage.width, startupImage.height, 0, 0, -1);
		} else {
			drawArea.fillRect(0, 0, DdcBrowser.getScreenWidth(), DdcBrowser.getScreenHeight(),
					0xC7);
		}

		drawArea.repaint();
	}

	/**
	 * stops and disposes the old center, creates a new center and attaches it
	 * to the browser's draw area
	 */
	@Override
	public void newCenter() {
		// The old Center is stopped and disposed before its replacement takes the same draw area
		// and connection; state 1 is assigned directly, since setConnectionState cannot lower a
		// higher state.
		if (center != null) {
			center.stop();
			center.dispose();
		}
		center = new Center(this, DdcBrowser.getScreenWidth(), DdcBrowser.getScreenHeight(), DdcBrowser
				.getScreenDpiSize(), drawArea, drawArea, serverConnection,
				startupImage, nameProperties);
		connectionState = 1;
		if (startupImage != null) {
			drawArea.drawImage(startupImageZoomFactor, startupImage, 0, 0,
					startupImage.width, startupImage.height, 0, 0, -1);
		} else {
			drawArea.fillRect(0, 0, DdcBrowser.getScreenWidth(), DdcBrowser.getScreenHeight(),
					0xC7);
		}
		drawArea.repaint();
	}

	@Override
	public Center getCenter() {
		return center;
	}

	/**
	 * Always returns null, so callers must rely on their own default text.
	 */
	@Override
	public String getUiText(String aKey) {
		return null;
	}

	/**
	 * Parses one DML block and dispatches by result type. Dialogs, pop dialogs and message boxes
	 * raise the state to 8. Init data starts the Center, asks for station infos, sets state 5 and
	 * sends the start dialog command. Channel data is forwarded to the listener, and a DW error
	 * shows the error and disconnects if no dialog has been shown yet.
	 */
	@Override
	public void handleData(byte[] data,
			CommSpi.Listener channellistener)
			throws ConnectionDeniedException, CloseException {
		try {
			Object obj = dmlParser.parse(data);
			if (obj instanceof PopDialog) {
				setConnectionState(8);
				center.setPopDialog((PopDialog) obj);
			} else if (obj instanceof Dialog) {
				setConnectionState(8);
				actDialog = (Dialog) obj;
				// A failed setDialog asks for the start dialog again, or closes the connection
				// when there is no command, then rethrows; the generic catch below prints it and
				// shows it as an error.
				try {
					center.setDialog(actDialog);
				} catch (RuntimeException re) {
					// send the start dialog command again, or close the
					// connection if there is none
					if (startDialogCommand != null)
						center.comm.send(startDialogCommand);
					else
						serverConnection.exit();
					throw re;
				}
			} else if (obj instanceof InitDataConsumingObject) {
				InitDataConsumingObject initdata = (InitDataConsumingObject) obj;
				// Missing dialog font shows one error and closes the connection; the thrown
				// IllegalStateException is caught below as well and shown a second time.
				if (!initdata.dialogFontExists) {
					showError("Standard dialog font not defined!");
					serverConnection.exit();
					throw new IllegalStateException(
							"Standard dialog font not defined!");
				} else {
					// just unset the actual dialog instead of disposing the
					// center and creating a new one
					center.clearActDialogDef();
					actDialog = null;
					center.start();
					center.comm.sendGetStationInfos();
					setConnectionState(5);
					startDialogCommand = initdata.startDialog;
					if (initdata.startDialog != null)
						center.comm.send(initdata.startDialog);

				}
			} else if (obj instanceof ChannelDataConsumingObject) {
				// With no listener the channel data is dropped; with one, reset runs only after
				// every channel, station, alert and hand value has been delivered.
				if (channellistener != null) {
					ChannelDataConsumingObject cd = (ChannelDataConsumingObject) obj;
					if (cd.isResetStations()) {
						channellistener.stationReset();
					}
					int cnt = cd.getChannelCount();
					for (int i = 0; i < cnt; i++) {
						channellistener.channelData(cd.getChannelName(i), cd
								.getChannelValue(i));
					}
					cnt = cd.getStationChannelCount();
					for (int i = 0; i < cnt; i++) {
						channellistener.stationChannelData(cd
								.getStationChannelNumber(i), cd
								.getStationChannelValue(i), cd
								.getStationChannelName(i), cd
								.getStationChannelCmd(i));
					}
					String acv = cd.getAlertChannelValue();
					if (acv != null)
						channellistener.alertChannelData(acv, cd
								.getAlertChannelCmd());
					String hcv = cd.getHandChannelValue();
					if (hcv != null)
						channellistener.handChannelData(hcv, cd
								.getHandChannelCmd());
					cd.reset();
				}
			} else if (obj instanceof MessageBoxConsumingObject) {
				setConnectionState(8);
				((MessageBoxConsumingObject) obj).execute();
			} else if (obj instanceof DwErrorConsumingObject) {
				drawArea.showNormalCursor();
				showError(((DwErrorConsumingObject) obj).getErrorCode());
				if (connectionState != 8) {
					// disconnect if no dialog has been shown yet
					serverConnection.exit();
				}
			}
		} catch (ConnectionDeniedException cde) {
			// Denied and close exceptions are rethrown to the connection code instead of becoming
			// error dialogs in the generic catch.
			throw cde;
		} catch (CloseException ce) {
			throw ce;
		} catch (DmlException dmle) {
			String err;
			// The wrapped cause's message is preferred; quiet DmlExceptions are only printed,
			// never shown.
			if (dmle.getException() != null) {
				err = dmle.getException().getMessage();
				dmle.getException().printStackTrace();
			} else {
				err = dmle.getMessage();
				dmle.printStackTrace();
			}
			if (!dmle.isQuiet()) {
				showError(err);
			}
		} catch (Exception e) {
			e.printStackTrace();
			showError(e.toString());
		}
	}

	@Override
	public void showError(String err) {
		// A single ErrorDialog, owned by a new Frame, is created on first use and reused, so later
		// errors are added to it and it is brought to the front again.
		if (errorDialog == null)
			errorDialog = new ErrorDialog(new Frame());
		errorDialog.addError(err);
		errorDialog.setVisible(true);
		errorDialog.toFront();
	}

	/**
	 * Supervises the connection in a loop: it connects while offline, raises the state from 0 to 1
	 * once connected, and polls every two seconds to close a connection stuck in state 1 or 5 past
	 * its deadline.
	 */
	final class ConnectionThread extends Thread {
		final boolean BRUT_FORCE = false;

		volatile String host;
		volatile int port;
		volatile boolean useHttp;
		volatile String clientPlatform;
		/**
		 * Cleared from outside by stopConnection and connectionLost; it is checked again after
		 * every blocking step so that a stop is noticed promptly.
		 */
		volatile boolean alive;

		int lastConnectionState;
		/**
		 * Absolute deadline in epoch milliseconds; 0 means no deadline is running.
		 */
		long timeoutMillis = 0l;
		int preInitMillis;
		int preDialogMillis;
		/**
		 * 0 lets the first connect start at once; after any attempt or failure it becomes 2000, so
		 * retries come every two seconds.
		 */
		int wait4ConnMillis;

		ConnectionThread(String aHost, int aPort, boolean aUseHttp,
				String aClientPlatform) {
			host = aHost;
			port = aPort;
			useHttp = aUseHttp;
			clientPlatform = aClientPlatform;
			// With the default of 30 seconds this gives 30000 milliseconds; 0 or a negative
			// setting also ends up as 30000.
			preInitMillis = maxPreInitTimeoutSeconds * 1000;
			if (preInitMillis < 1000) {
				preInitMillis = 30000;
			}
			preDialogMillis = maxPreDialogTimeoutSeconds * 1000;
			if (preDialogMillis < 1000) {
				preDialogMillis = 30000;
			}
		}

		@Override
		public void run() {
			System.out.println("connection thread is running...");
			alive = true;
			// A thread started while already waiting for init or for a dialog begins its deadline
			// immediately.
			lastConnectionState = DdcBrowser.this.getConnectionState();
			if (lastConnectionState == 1) {
				timeoutMillis = System.currentTimeMillis() + preInitMillis;
			} else {
				if (lastConnectionState == 5) {
					timeoutMillis = System.currentTimeMillis() + preDialogMillis;
				} else {
					timeoutMillis = 0l;
				}
			}
			wait4ConnMillis = 0; // no wait
			while (alive) {
				try {
					// While disconnected, offline is recorded once unless the last state was
					// closed, the deadline is dropped, the retry delay is waited out and connect
					// is called.
					if (!serverConnection.isConnected()) { // not connected
						if (alive) { // check again, the thread may have been
							// stopped meanwhile
							if ((lastConnectionState != 0)
									&& (lastConnectionState != 7)) { // not yet
								// offline or broken reported
								lastConnectionState = 0;
								setConnectionState(0);
							}
							timeoutMillis = 0l;
							if (wait4ConnMillis > 0) { // wait a little bit
								// before trying to connect again

								long ts = System.currentTimeMillis()
										+ wait4ConnMillis;
								// Sleeps until the target time ts, recomputing the rest after each
								// sleep; an interrupt throws and is handled by the catch block
								// below.
								while (wait4ConnMillis > 0) {
									sleep(wait4ConnMillis);
									wait4ConnMillis = (int) (ts - System
											.currentTimeMillis());
								}
							}
							if (alive) { // check again
								// host and port are read on each attempt, so values written by
								// resetConnection take effect on the next connect.
								serverConnection.connect(center, host, port);
								if (alive) { // check again
									wait4ConnMillis = 2000; // new value for
									// all succeeding waits
								} else {
									// the thread has been stopped
									break;
								}
							}
						}
					} else { // is connected
						// Connected: state 0 becomes 1 with an init deadline, states 1 and 5 start
						// a deadline only if none runs, and every other state clears it.
						lastConnectionState = DdcBrowser.this
								.getConnectionState();
						switch (lastConnectionState) {
						case 0: // offline
							lastConnectionState = 1;
							setConnectionState(1);
							timeoutMillis = System.currentTimeMillis()
									+ preInitMillis;
							break;
						case 1: // waiting for init data
							if (timeoutMillis == 0l) {
								timeoutMillis = System.currentTimeMillis()
										+ preInitMillis;
							}
							break;
						case 5: // waiting for first dialog
							if (timeoutMillis == 0l) {
								timeoutMillis = System.currentTimeMillis()
										+ preDialogMillis;
							}
							break;
						default:
							timeoutMillis = 0l;
							break;
						}
						if (alive) {
							sleep(2000);
							if (alive) { // look if state has not changed
								// while sleeping
								int actstate = DdcBrowser.this
										.getConnectionState();
								// The timeout fires only if the state stayed the same across the
								// two-second sleep. Example: state 1 with a 30000 ms deadline
								// still unchanged after about 15 polls closes the connection, and
								// the next pass reconnects after 2000 ms.
								if ((actstate != lastConnectionState)
										|| (timeoutMillis == 0l)
										|| (timeoutMillis > System
												.currentTimeMillis())) {
									// state has changed, no timeout check
									// needed, or timeout not yet reached
									lastConnectionState = actstate;
								} else { // timeout
									if (lastConnectionState == 5) {
										Logger
												.warning("Timeout while waiting for first dialog");
										serverConnection.exit();
									} else {
										if (lastConnectionState == 1) {
											Logger
													.warning("Timeout while waiting for init");
											serverConnection.exit();
										}
									}
								}
							} else {
								break;
							}
						} else {
							break;
						}
					}
				} catch (Exception e) {
					// Also reached by the interrupt from stopConnection; while alive stays true,
					// the connection is closed once and the loop retries after two seconds.
					wait4ConnMillis = 2000; // new value for all
					// succeeding waits
					if (lastConnectionState != 0) { // not yet offline
						// reported
						lastConnectionState = 0;
						if (serverConnection != null) {
							serverConnection.exit();
						}
					}
					if (!alive) {
						// the thread has been stopped
						break;
					}
				}
			}
			System.out.println("connection thread is terminating...");
		}
	}

	@Override
	public String getSessionId() {
		return sessionId;
	}

	@Override
	public void setSessionId(String aSessionId) {
		sessionId = aSessionId;
	}

	/**
	 * A leading "!" strips itself and suppresses the session id. The name is tried on the
	 * classpath with a leading slash added, then as given, then over HTTP. Any IOException yields
	 * null, with the trace printed unless aQuiet is set.
	 */
	@Override
	public byte[] loadResource(String aResourceName, boolean aQuiet,
			boolean aUseCache, int aTimeoutMillis)
	{
		InputStream is = null;
		boolean dontusesid = false;
		String fn;
		if (aResourceName.charAt(0) == '!') {
			fn = aResourceName.substring(1);
			dontusesid = true;
		} else
			fn = aResourceName;

		try {
			if (fn.charAt(0) != '/')
			{
				is = getClass().getResourceAsStream('/' + fn);
			}
			if (is == null)
			{
				is = getClass().getResourceAsStream(fn);
				if (is == null) {
					is = getHttpInputStream(fn, aUseCache, dontusesid,
							aTimeoutMillis);
					if (is == null) {
						if (!aQuiet) {
							System.out.println("Resource not found: " + fn);
						}
						return null;
					}
				}
			}

			// Bytes are read one at a time into a buffer that doubles when full: the 65537th byte
			// grows it from 65536 to 131072. The result is then copied into an array of the exact
			// length, which is empty for an empty resource.
			int maxSize = 65536;
			int i = 0;
			byte[] tempbuf = new byte[maxSize];
			int b;
			while ((b = is.read()) >= 0) {
				if (i >= maxSize) {
					maxSize *= 2;
					byte[] newbuf = new byte[maxSize];
					for (int j = 0; j < tempbuf.length; j++) {
						newbuf[j] = tempbuf[j];
					}
					tempbuf = newbuf;
				}
				tempbuf[i++] = (byte) b;
			}
			byte[] retbuf = new byte[i];
			for (i = 0; i < retbuf.length; i++)
				retbuf[i] = tempbuf[i];
			tempbuf = null;

			// The reply time is updated after every successful load, including ones served from
			// the classpath.
			ServerConnection.updateLastServerReplyTime();

			return retbuf;
		} catch (IOException ioe) {
			if (!aQuiet) {
				ioe.printStackTrace();
			}
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException ioe) {
				// just ignore
			}
		}
		return null;
	}

	/**
	 * Runs in its own thread so the modal save dialog does not block the caller; cancelling leaves
	 * the file or directory null and ends the thread. The data is fetched as RESOURCE with the
	 * object id and the encoded name, and a null or empty reply writes nothing.
	 */
	@Override
	public void getAndSaveResource(final String anObjectId,
			final String aSaveFilename) {
		// save file via file dialog in extra thread
		Thread t = new Thread() {
			@Override
			public void run() {
				FileDialog fd = new FileDialog(theBrowserFrame, Messages
						.getString("DdcBrowser.saveResourceAsTitle"),
						FileDialog.SAVE);
				fd.setFile(aSaveFilename);
				fd.setVisible(true);
				String fn = fd.getFile();
				String dn = fd.getDirectory();
				if (fn == null || dn == null)
					return;
				fn = dn + fn;
				byte[] rscdata = loadResource("RESOURCE?oid=" + anObjectId
						+ "&filename=" + Cgi.encode(aSaveFilename), false,
						false, 10000);
				if (rscdata != null && rscdata.length > 0) {
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(fn);
						fos.write(rscdata);
						// The field is nulled after a successful close, so the finally block
						// closes the stream only when writing failed.
						fos.close();
						fos = null;
					} catch (Exception exc) {
						exc.printStackTrace();
					} finally {
						if (fos != null)
							try {
								fos.close();
							} catch (Exception exc2) {
							}
					}
				}
			}// run()
		};// new Thread()
		t.start();
	}// getAndSaveResource()

	@Override
	public boolean getDumpDmlInput() {
		return ApplicationProperties.getDumpDml();
	}

	/**
	 * Only blocks starting exactly with DML_HEADER are written; channel data and ping replies are
	 * skipped. The file is truncated on each write, so it always holds just the last block. The
	 * bytes are decoded with the platform default charset.
	 */
	@Override
	public void dumpDmlInput(byte[] aDmlBlock) {
		if (!ApplicationProperties.getDumpDml())
			return; // nothing to do...

		// check the file name
		String fn = ApplicationProperties.getDumpDmlFilename();
		if (fn == null || fn.isEmpty())
			return; // no dump file...

		// really write the file...

		String dml;
		FileWriter fw = null;

		try {
			// skip channel data and ping replies, which change very often,
			// otherwise the file would be not user friendly...
			dml = new String(aDmlBlock);
			if (dml.startsWith(DML_HEADER)) {
				// remove the DML header first, the check is done behind it
				dml = dml.substring(DML_HEADER.length());
				if (dml.startsWith(DML_CHANNEL))
					return;
				if (dml.startsWith(DML_PINGREPLY))
					return;

				fw = new FileWriter(fn, false); // always truncate everything
				// before - !!!
				fw.write(dml);
				fw.close();
				fw = null;
			}
		} catch (IOException ioe) {
			System.out.println("DUMP-ERROR: " + ioe.getMessage());
		} finally {
			if (fw != null)
				try {
					fw.close();
				} catch (IOException ioe) {
				}
		}// finally
	}// dumpDmlInput()

	/**
	 * A client platform of "QVGA" selects the 320x240, 72 dpi set with no client type; any other
	 * value selects the WVGA set built from the static screen constants.
	 */
	@Override
	public InitArguments getInitArguments() {
		if ("QVGA".equals(ApplicationProperties.getClientPlatform()))
			return initArgumentsQVGA;
		else
			return initArguments;
	}

	private final InitArguments initArgumentsQVGA = new AbstractInitArguments() {
		@Override
		public String getBrowserType() {
			return BROWSER_TYPE;
		}

		@Override
		public String getClientType() {
			return null;
		}

		@Override
		public int getWidth() {
			return 320;
		}

		@Override
		public int getHeight() {
			return 240;
		}

		@Override
		public int getDpiSize() {
			return 72;
		}

		@Override
		public String getLanguage() {
			return DdcBrowser.this.language;
		}

		@Override
		public String[] getExtendedArguments() {
			return EXT_INIT_ARGS;
		}
	};

	private final InitArguments initArguments = new AbstractInitArguments() {
		@Override
		public String getBrowserType() {
			return BROWSER_TYPE;
		}

		@Override
		public String getClientType() {
			return CLIENT_TYPE_WVGA;
		}

		@Override
		public int getWidth() {
			return DdcBrowser.getScreenWidth();
		}

		@Override
		public int getHeight() {
			return DdcBrowser.getScreenHeight();
		}

		@Override
		public int getDpiSize() {
			return DdcBrowser.getScreenDpiSize();
		}

		@Override
		public String getLanguage() {
			return DdcBrowser.this.language;
		}

		@Override
		public String[] getExtendedArguments() {
			return EXT_INIT_ARGS;
		}
	};

	public String getLanguage() {
		return language;
	}

	@Override
	public int getMaxServerDelaySeconds() {
		return maxServerDelaySeconds;
	}

	@Override
	public void setMaxServerDelaySeconds(int aMaxServerDelaySeconds) {
		maxServerDelaySeconds = aMaxServerDelaySeconds;
	}

	@Override
	public boolean isNetprotVerbose() {
		return netprotVerbose;
	}

	/**
	 * Returns 0 when ping control is off; otherwise 1 or 2, because setPingVersion maps 1 and
	 * below to 1, so 0 gives 1, and any higher value to 2, so 5 gives 2.
	 */
	@Override
	public int getPingVersion() {
		if (!usePingControl) {
			return 0;
		}
		return pingVersion;
	}

	@Override
	public void setPingVersion(int aPingVersion) {
		if (aPingVersion <= 1) {
			pingVersion = 1;
		} else {
			pingVersion = 2;
		}
	}

	/**
	 * Always false, regardless of the configuration.
	 */
	public boolean getUseSidInHttp() {
		return false;
	}

	@Override
	public Properties getNameProperties() {
		return nameProperties;
	}

	/**
	 * Besides storing the text for fromClipboard, puts it into the draw area's clipboard field and
	 * selects it there.
	 */
	@Override
	public void toClipboard(String s) {
		pasteBuffer = s;
		drawArea.clipboardField.setText(s);
		drawArea.clipboardField.selectAll();
	}

	@Override
	public String fromClipboard() {
		return pasteBuffer;
	}

	/**
	 * The progress methods pass straight through to the frame created in init.
	 */
	@Override
	public void startProgress(int aMaxvalue) {
		theBrowserFrame.startProgress(aMaxvalue);
	}

	@Override
	public void doProgress(int aValue) {
		theBrowserFrame.doProgress(aValue);
	}

	@Override
	public void endProgress() {
		theBrowserFrame.endProgress();
	}

	/**
	 * does nothing
	 */
	@Override
	public void setHelpId(String aHelpId) {
	}

	/**
	 * does nothing
	 */
	@Override
	public void handleLogin() {
	}

	/**
	 * Leaving the application is delegated entirely to the frame.
	 */
	@Override
	public void handleExit() {
		theBrowserFrame.exit();
	}

	/**
	 * These getters return the fixed constants and are used wherever the screen size is needed,
	 * including the init arguments.
	 */
	public static int getScreenWidth() {
		return DdcBrowser.screenWidth;
	}

	public static int getScreenHeight() {
		return DdcBrowser.screenHeight;
	}

	public static int getScreenDpiSize() {
		return DdcBrowser.screenDpiSize;
	}

	/**
	 * main class for the DDC-Application
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			String langcode = null;
			String cfgfilename = null;
			String dumpdmlfilename = null;
			int argPort = -1;
			if (args.length == 1 && (args[0].startsWith("-c") || !args[0].startsWith("-"))) {
				// single argument: the config file name
				if (args[0].startsWith("-c") && args[0].length() > 2) {
					cfgfilename = args[0].substring(2);
				} else {
					// mit oder ohne -c
					cfgfilename = args[0];
				}
			} else {
				// new entry point / new arguments
				for (String arg : args) {
					if (arg.startsWith("-c") && arg.length() > 2) {
						cfgfilename = arg.substring(2);
					} else if (arg.startsWith("-du") && arg.length() > 3) {
						dumpdmlfilename = arg.substring(3);
					} else if (arg.startsWith("-q")) {
						dumpHttpResourceRequests = false;
					} else if (arg.startsWith("-p")) {
						// "-p8080" gives port 8080; an unparsable value such as "-pabc" prints a
						// trace and keeps -1, so init falls back to the configured port.
						try {
							argPort = Integer.parseInt(arg.substring(2));
						} catch (Exception exc) {
							exc.printStackTrace();
						}
					} else if (arg.startsWith("-nl") && arg.length() == 5) {
						langcode = arg.substring(3);
					}
				}
			}
			// Only EN changes the default locale; it affects the language suffix used for the
			// connection state labels.
			if (langcode != null && langcode.equalsIgnoreCase("EN")) {
				Locale.setDefault(Locale.ENGLISH);
			}
			SystemTime.init();
			boolean propsloaded = ApplicationProperties.getInstance().init(
					cfgfilename);
			// start dumping DML input if option or property is set

			// option dominates property
			if (dumpdmlfilename == null)
				dumpdmlfilename = ApplicationProperties.getDumpDmlFilename();
			// A dump file given on the command line overrides the configured one, and any
			// non-empty name switches dumping on.
			if (dumpdmlfilename != null && !dumpdmlfilename.isEmpty()) {
				ApplicationProperties.setDumpDml(true);
				ApplicationProperties.setDumpDmlFilename(dumpdmlfilename);
			}

			// Activate the system look-and-feel
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

			// theBrowser must be assigned before init, which passes it to the draw area; main then
			// blocks in join until the connection thread ends.
			theBrowser = new DdcBrowser();
			theBrowser.init(propsloaded, argPort);
			// wait for the connection thread to terminate
			theBrowser.connThread.join();
		} catch (Exception exc) {
			// On any startup failure the connection, the thread and the Center are shut down if
			// the browser already exists.
			exc.printStackTrace();
			if (DdcBrowser.theBrowser != null)
				DdcBrowser.theBrowser.stopConnection();
		}
	}// main()
}
