/*
 * Keeps the client's link to the server, over either a raw socket carrying length-prefixed blocks
 * or HTTP polling tied to a session id; connect picks one from the browser's HTTP-DML setting.
 * connect opens the transport and starts a read thread. That thread passes each received block to
 * the browser's handleData with the current listener. When a ping version is set, connect also
 * starts a ping thread that sends keepalives and watches a static last-reply timestamp. send
 * writes outgoing commands over whichever transport is active. exit can be reached from connect,
 * send and both thread kinds; it clears inited first, so every loop stops at its next check.
 */
package de.sytanex.ddc4000.uiclient.browser;

import de.tellara.kup.util.CgiBase64;
import de.tellara.kup.util.SystemTime;
import de.sytanex.ddc4000.uiclient.dml.CloseException;
import de.sytanex.ddc4000.uiclient.dml.ConnectionDeniedException;
import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.CommSpi;
import de.sytanex.ddc4000.uiclient.dt.variable.Variable;
import de.sytanex.ddc4000.uiclient.util.Logger;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.SocketException;

/**
 * Verbindung zum UiServer
 */
public final class ServerConnection implements CommSpi {
	
	/**
	 * Sent as is when the ping version is 1 or less; the second form gets the idle seconds
	 * appended.
	 */
	private static final String CMD_PING = "%PING";
	private static final String CMD_PING2 = "%PING2 timeoutSecs=";
	
	/**
	 * Close states handed to connectionLost: NORMAL after a handled block, DENIED from
	 * ConnectionDeniedException, CLOSED from CloseException, a null HTTP reply or the ping thread.
	 */
	public final static int CONNECTION_CLOSESTATE_NORMAL = 0;
	public final static int CONNECTION_CLOSESTATE_DENIED = 1;
	public final static int CONNECTION_CLOSESTATE_CLOSED = 2;

	private Socket mySocket;
	private OutputStream myOutputStream;
	private InputStream myInputStream;
	private ReadThread myReadThread;
	private PingThread myPingThread;
	private Browser myBrowser;
	/**
	 * True only between a completed transport setup and the next exit; isConnected, send and the
	 * ping loop all check it.
	 */
	private boolean inited = false;
	private boolean httpConnection;
	private Listener myListener;

	public ServerConnection(Browser aBrowser) {
		myBrowser = aBrowser;
	}
	
	/**
	 * Aufbau der Verbindung 
	 * @param aCenter dt-Center
	 * @param aServerHost Name des UiServers, kann null sein für Http-Verbindungen
	 * @param aServerPort Port des UiServers
	 * @throws IOException
	 */
	public void connect(Center aCenter, String aServerHost, int aServerPort) throws IOException {
		try {
			if (myBrowser.getUseHttpDml()) {
				// Any previous session id is dropped before the init request and set again only
				// after a reply that passes the check below.
				myBrowser.setSessionId(null);
				byte[] response = myBrowser.loadResource(aCenter.comm.getHttpInitRequest(), true, false, 10000);
				if (response == null) {
					throw new IOException("No Http-Init-Response");
				}
				// The reply must be "sid=" followed by at least one byte, e.g. "sid=ab12" yields
				// the id "ab12"; the id is decoded with the platform charset.
				if (response.length<=4 || response[0]!='s' || response[1]!='i' || response[2]!='d' || response[3]!='=') {
					throw new IOException("Bad Http-Init-Response");
				}
				String sid = new String(response, 4, response.length - 4);
				if (myBrowser.isNetprotVerbose()) {
					Logger.fine("Result of Http-connect(): " + sid);
				}
				if (myBrowser.getDumpDmlInput()) {
					myBrowser.dumpDmlInput(response);
				}
				httpConnection=true;
				myBrowser.setSessionId(sid);
				try {
					// Copies the id into a variable named "sessionId" when one exists; any failure
					// becomes an IOException so the outer catch runs exit.
					Variable var = myBrowser.getCenter().variableHome.get("sessionId");
					if (var != null) {
						var.setValue(sid);
					}
				} catch (Exception e) {
					throw new IOException(e);
				}
				myReadThread = new HttpReadThread();
				myReadThread.alive = true;
				inited=true;
			} else {
				httpConnection=false;
				mySocket = new Socket(aServerHost, aServerPort);
				// A zero timeout lets reads block indefinitely; a dead server is detected by the
				// ping thread instead.
				mySocket.setSoTimeout(0);
				myOutputStream = new BufferedOutputStream(mySocket.getOutputStream());
				myInputStream = mySocket.getInputStream();
				// inited is set before sendInit, so any send made during it is not turned away by
				// the isConnected check.
				inited=true;
				aCenter.comm.sendInit();
				myReadThread = new DtpReadThread();
				myReadThread.alive = true;
			}
			// ReadThread starten
			myReadThread.start();
			// LastServerReplyTime updaten
			updateLastServerReplyTime();
			// ggf. PingThread starten
			int pingvers = myBrowser.getPingVersion();
			if (pingvers>0) {
				myPingThread = new PingThread(pingvers);
				myPingThread.start();
			}
		} catch (IOException ioe) {
			// Tears down whatever was opened so far, including started threads, before passing the
			// failure on.
			exit();
			throw ioe;
		}
	}

	public boolean isConnected() {
		return inited;
	}

	/**
	 * Verbindung beenden
	 */
	public void exit() {
		// The old value decides whether an HTTP exit request is sent, so only a fully set up
		// session is closed on the server.
		boolean wasinited = inited;
		inited=false;
		if (myReadThread != null) {
			// The read thread is not interrupted; it sees the flag after its blocking read
			// returns, which closing the socket below forces.
			myReadThread.alive = false;
			myReadThread = null;
		}
		if (myPingThread != null) {
			myPingThread.alive = false;
			myPingThread.interrupt();
			myPingThread = null;
		}
		if (httpConnection && wasinited) {
			String sid = myBrowser.getSessionId();
			if (sid != null) {
			    // The exit request runs on its own thread with a 500 ms timeout so exit never
			    // waits on the server; its errors are ignored.
			    new Thread() {
			    	public void run() {
			    		try {
			    			myBrowser.loadResource("!exit.dml?sid="+sid, true, false, 500);
			    		} catch (Exception e) {
			    		}
			    	}
			    }.start();
			}
		}
		// Each close has its own try so one failure does not leave the other resources open.
		try {
			if (myInputStream != null) {
				myInputStream.close();
			}
		} catch (Exception e) {
		}
		try {
			if (myOutputStream != null) {
				myOutputStream.close();
			}
		} catch (Exception e) {
		}
		try {
			if (mySocket != null) {
				mySocket.close();
			}
		} catch (Exception e) {
		}
		myInputStream = null;
		myOutputStream = null;
		mySocket = null;
	}

	public boolean send(byte[] data, int len) {
		return send(data, len, 2000);
	}
	
	/**
	 * Synchronized so the ping thread and other senders cannot interleave frames on the shared
	 * stream.
	 */
	synchronized boolean send(byte[] data, int len, int aTimeoutMillis) {
		if (!isConnected()) {
			return false;
		}
		if (httpConnection) {
			StringBuffer sb = new StringBuffer(2048);
			// The command bytes travel CgiBase64-encoded in the query of cmd.dml; a null reply is
			// treated as a lost connection.
			sb.append("cmd.dml?cmd=");
			sb.append(CgiBase64.encode(data, 0, len));
			String s = sb.toString();
			if (myBrowser.isNetprotVerbose()) {
				Logger.fine("HTTPDML-REQUEST: " + s);
			}
			if (myBrowser.loadResource(s, false, false, aTimeoutMillis)==null) {
				// Verbindung verloren
				exit();
				return false;
			}
			return true;
		} else {
			if (myOutputStream == null)
				return false;
			// Rejects an empty block or a length larger than the array.
			if (len <= 0 || data.length < len) {
				throw new IllegalArgumentException("can't send empty data");
			}
			if (myBrowser.isNetprotVerbose()) {
				try {
					Logger.fine("DTPDML-REQUEST: " + new String(data, 0, len, "UTF8"));
				} catch (UnsupportedEncodingException ueex) {
				}
			}
			try {
				// Four-byte big-endian length prefix, e.g. len 300 writes 0, 0, 1, 44, then the
				// 300 payload bytes.
				myOutputStream.write((len >>> 24) & 0xFF);
				myOutputStream.write((len >>> 16) & 0xFF);
				myOutputStream.write((len >>> 8) & 0xFF);
				myOutputStream.write((len >>> 0) & 0xFF);
				myOutputStream.write(data, 0, len);
				myOutputStream.flush();
			} catch (SocketException se) {
				return false;
			}
			catch (IOException ioe) {
				ioe.printStackTrace();
				myBrowser.showError(ioe.toString());
				return false;
			} catch (Exception e) {
				return false;
			}
			return true;
		}
	}

	public void setListener(Listener listener) {
		myListener = listener;
	}

	abstract class ReadThread extends Thread {
		/** Keep reading the stream while true */
		protected boolean alive = false;
	}
	
	/** background thread to read from the DML stream */
	final class DtpReadThread extends ReadThread {

		/**
		 * Outcome reported to connectionLost when the loop ends; each handled block resets it to
		 * NORMAL.
		 */
		private int closedState;
		private String closeReason;
		
		/** Thread main entry point */
		public void run() {
			// connection state 7: connection closed
			if (myBrowser.getConnectionState()!=7) {
				closedState=CONNECTION_CLOSESTATE_NORMAL;
				closeReason=null;
			} else {
				closedState=CONNECTION_CLOSESTATE_CLOSED;
				closeReason=myBrowser.getConnectionStateLabel();
			}
			byte[] lenbuf = new byte[4];
			if (myBrowser.isNetprotVerbose()) {
				Logger.fine("DTPDML-Read thread is running...");
			}
			while (alive) {
				try {
					read(lenbuf, 0, 4);
					// Set false by exit from elsewhere; the thread then returns without calling
					// exit or connectionLost again.
					if (!alive) {
						return;
					}
					// Rebuilds the big-endian prefix; only 1 to 262143 is accepted, otherwise the
					// loop ends and the current outcome is reported.
					int len = ((0xFF & lenbuf[0]) << 24) + ((0xFF & lenbuf[1]) << 16) + ((0xFF & lenbuf[2]) << 8)
							+ ((0xFF & lenbuf[3]) << 0);
					if (len <= 0 || len >= 262144) {
						Logger.warning("DTPDML-Read thread: BAD LEN OF DML-BLOCK: " + len);
						break;
					}
					// endProgress in the finally block also runs when the length read itself
					// fails, before startProgress.
					myBrowser.startProgress(len);
					if (myBrowser.isNetprotVerbose()) {
						Logger.fine("DTPDML-Read thread: LEN OF DML-BLOCK: " + len + "\n");
					}
					byte[] inbuf = new byte[len];
					read(inbuf, 0, len);
					if (!alive)
						return;
					updateLastServerReplyTime();
					if (myBrowser.getDumpDmlInput()) {
						myBrowser.dumpDmlInput(inbuf);
					}
					myBrowser.handleData(inbuf, myListener);
					closedState=CONNECTION_CLOSESTATE_NORMAL;
					closeReason=null;
				}
				catch (ConnectionDeniedException cde) {
					closedState=CONNECTION_CLOSESTATE_DENIED;
					closeReason=new String(cde.getMessage());
					alive=false;
					break;
				}
				catch (CloseException cde) {
					closedState=CONNECTION_CLOSESTATE_CLOSED;
					closeReason=new String(cde.getMessage());
					alive=false;
					break;
				}
				catch (Exception e) {
					// Errors are logged only while the connection was meant to be up; exceptions
					// caused by exit closing the stream stay silent.
					if (alive && isConnected()) {
						if (e instanceof SocketException || e instanceof EOFException) {
							if (myBrowser.isNetprotVerbose()) {
								Logger.info("DTPDML-Read thread: Server-Connection is broken!");
							}
						} else {
							e.printStackTrace();
						}
					}
					alive = false;
					break;
				} finally {
					// Nachricht wird beendet
					myBrowser.endProgress();				
				}
			}
			// A thread that exit() has stopped leaves the connection, which may already be a new one,
			// alone.
			if (myReadThread != this) {
				return;
			}
			exit();
			myBrowser.connectionLost(closedState, closeReason);
			if (myBrowser.isNetprotVerbose()) {
				Logger.fine("DTPDML-Read thread is terminating...");
			}
		}

		/**
		 * Loops because InputStream.read may return fewer bytes than asked; a -1 becomes
		 * EOFException, and doProgress gets the running byte count.
		 */
		private void read(byte[] buf, int off, int len) throws IOException {
			int n = 0;
			while (n < len) {
				int count = myInputStream.read(buf, n, len - n);
				if (count < 0) {
					throw new EOFException();
				}
				n += count;
				myBrowser.doProgress(n);
			}
		}
	}
	
	/** background thread to read from the CGI server */
	final class HttpReadThread extends ReadThread {
		
		private int closedState;
		private String closeReason;
		/**
		 * Poll counter sent as did=1, 2, 3, ... with one request per loop pass.
		 */
		private long dataId = 1;
		
		/** Thread main entry point */
		public void run() {
			// connection state 7: connection closed
			if (myBrowser.getConnectionState()!=7) {
				closedState=CONNECTION_CLOSESTATE_NORMAL;
				closeReason=null;
			} else {
				closedState=CONNECTION_CLOSESTATE_CLOSED;
				closeReason=myBrowser.getConnectionStateLabel();
			}
			if (myBrowser.isNetprotVerbose()) {
				Logger.fine("HTTPDML-Read thread is running...");
			}
			while (alive) {
				try {
					// Each poll may wait the maximum server delay plus two seconds, e.g. 30 s
					// gives a 32000 ms timeout.
					byte[] inbuf = myBrowser.loadResource("data.dml?did="+(dataId++), true, false, (myBrowser.getMaxServerDelaySeconds()+2)*1000);
					// A failed poll counts as a server close without a reason.
					if (inbuf == null) {
						closedState=CONNECTION_CLOSESTATE_CLOSED;
						closeReason=null;
						break;
					} else {
						myBrowser.startProgress(inbuf.length);
						if (myBrowser.isNetprotVerbose()) {
							Logger.fine("\nLEN OF HTTPDML-BLOCK: " + inbuf.length + "\n");
						}
						if (!alive) {
							return;
						}
						updateLastServerReplyTime();
						if (myBrowser.getDumpDmlInput()) {
							myBrowser.dumpDmlInput(inbuf);
						}
						myBrowser.handleData(inbuf, myListener);
						closedState=CONNECTION_CLOSESTATE_NORMAL;
						closeReason=null;
					}
				}
				catch (ConnectionDeniedException cde) {
					closedState=CONNECTION_CLOSESTATE_DENIED;
					closeReason=new String(cde.getMessage());
					alive=false;
					break;
				}
				catch (CloseException cde) {
					closedState=CONNECTION_CLOSESTATE_CLOSED;
					closeReason=new String(cde.getMessage());
					alive=false;
					break;
				}
				catch (Exception e) {
					if (alive && isConnected()) {
						if (e instanceof SocketException || e instanceof EOFException) {
							if (myBrowser.isNetprotVerbose()) {
								Logger.info("Server-Connection is broken!");
							}
						} else {
							e.printStackTrace();
						}
					}
					alive = false;
					break;
				} finally {
					// Nachricht wird beendet
					myBrowser.endProgress();				
				}
			}
			// A thread that exit() has stopped leaves the connection, which may already be a new one,
			// alone.
			if (myReadThread != this) {
				return;
			}
			exit();
			myBrowser.connectionLost(closedState, closeReason);
			if (myBrowser.isNetprotVerbose()) {
				Logger.fine("HTTPDML-Read thread is terminating...");
			}
		}
	}

	/**
	 * Static, so all instances share one timestamp, refreshed on connect and after every received
	 * block.
	 */
	private static long lastServerReplyTime = 0;

	public static void updateLastServerReplyTime() {
		lastServerReplyTime = SystemTime.getCurrentTimeMillis();
	}

	/**
	 * Whole seconds since the last reply, truncated, e.g. 45900 ms gives 45.
	 */
	private int checkLastServerReplyTime() {
		long acttime = SystemTime.getCurrentTimeMillis();
		return (int) ((acttime - lastServerReplyTime) / 1000);
	}
	

	/** background thread to ping the server */
	final class PingThread extends Thread {
		boolean alive = true;
		int pingVersion;
		long pinginterval;

		PingThread(int aPingVersion) {
			pingVersion=aPingVersion;
			// Pings five seconds before the allowed delay runs out, e.g. 30 s gives 25000 ms. A
			// delay of 5 s or less falls below 1000 ms, which resets the interval to 10 s and the
			// delay to 15 s.
			pinginterval = (myBrowser.getMaxServerDelaySeconds()-5L) * 1000L;
			if (pinginterval<1000) {
				// Sofortvorsichtsmaßnahme bei Fehlkonfiguration
				pinginterval=10000;
				myBrowser.setMaxServerDelaySeconds(15);
				Logger.info("MAX_SERVERDELAY has a bad value! Resetting to 15 sec.");
			}
		}

		/** Thread main entry point */
		public void run() {
			if (myBrowser.isNetprotVerbose()) {
				Logger.fine("Ping thread is running...");
			}
			while (alive) {
				// warten
				try {
					// exit interrupts this sleep; the loop then finds inited false and ends on the
					// cleared flag.
					sleep(pinginterval);
				} catch (InterruptedException irex) {
				}
				if (!inited) {
					continue;
				}
				// Verbindung noch alive?
				if (checkLastServerReplyTime() > myBrowser.getMaxServerDelaySeconds()) {
					if (myBrowser.isNetprotVerbose()) {
						Logger.info("Ping thread got no resonse from server! -> exit");
					}
					exit();
					myBrowser.connectionLost(CONNECTION_CLOSESTATE_CLOSED, null);
					break;
				}
				// Ping senden
				byte[] pingcmd;
				if (pingVersion<=1) {
					pingcmd = CMD_PING.getBytes();
				} else {
					// Seconds since the last user interaction, 0 if none is recorded or the clock
					// went back, e.g. 90500 ms sends "%PING2 timeoutSecs=90".
					long diff = 0;
					long lastInteractionMillis = myBrowser.getCenter().getLastInteractionMillis();
					if (lastInteractionMillis>0) {
						diff = (SystemTime.getCurrentTimeMillis() - lastInteractionMillis) / 1000;
						if (diff < 0) {
							diff = 0;
						}
					}
					pingcmd = (CMD_PING2+diff).getBytes();
				}
				// Uses a 5 s timeout, which only the HTTP transport applies; a failed ping ends
				// the connection.
				if (!send(pingcmd, pingcmd.length, 5000)) {
					if (myBrowser.isNetprotVerbose()) {
						Logger.info("Ping thread can't send PING! -> exit");
					}
					exit();
					myBrowser.connectionLost(CONNECTION_CLOSESTATE_CLOSED, null);
					break;
				}
			}
			if (myBrowser.isNetprotVerbose()) {
				Logger.fine("Ping thread is terminating...");
			}
		}
	}
}
