/*
 * Stand-in for the controller device that the client talks to; it is no part of
 * the client and was written from the client's own code. One loopback port serves both transports:
 * DTP (4-byte big-endian length + payload, both ways) and HTTP-DML (init.dml, data.dml, cmd.dml,
 * exit.dml, RESOURCE), plus plain HTTP GET of its font and image files. The first four bytes of a
 * connection tell the two apart ("GET " read as a DTP length is far too large).
 * The DML it sends comes from the data files in stubs/dml (whitespace between tags is dropped), the
 * channel start values, stations and users from stubs/dml/controller.properties, and the private key
 * that decrypts #{pw.rsa} from stubs/key/priv.pem.
 * Commands it understands (the %-commands come from the client, the others from the DML's Send
 * actions): %PING %PING2 %GETSI %OPENCHNL %CLOSECHNL %CLOSEALL, DLG <dialog>, SET <ch>=<value>...,
 * LOGIN user=<u> pw=<rsa> next=<dialog>, TREND <pointlistid> <ch>, MSG <text>, ERR <text>,
 * CLOSE <reason>.
 * Start: java -cp target/test-classes:target/classes stub.ControllerStandIn [port] [-deny]
 */
package stub;

import de.tellara.kup.util.Cgi;
import de.tellara.kup.util.CgiBase64;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;

public final class ControllerStandIn {

	private static final String HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n";
	/** data.dml waits this long for a message before it answers PINGREPLY (the client allows 22 s) */
	private static final int POLL_MILLIS = 15000;

	private final Path dir;
	private final boolean deny;
	private final ServerSocket server;
	private final Properties data = new Properties();
	private final PrivateKey key;
	/** channel name -> current value */
	private final Map<String, String> values = new ConcurrentHashMap<>();
	/** channel name -> recorded samples "epochSeconds,value*10" for the trend graph */
	private final Map<String, List<String>> history = new ConcurrentHashMap<>();
	private final Map<String, Session> sessions = new ConcurrentHashMap<>();
	/** the open client sockets, which close() ends */
	private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
	private final AtomicInteger sessionCount = new AtomicInteger();

	/** one connected client, over either transport */
	private static final class Session {
		final String sid;
		final BlockingQueue<String> out = new LinkedBlockingQueue<>();
		final Set<String> channels = ConcurrentHashMap.newKeySet();
		/** "pointlistid channel" of the trend the client's dialog shows, or null */
		volatile String trend;
		volatile boolean closed;

		Session(String aSid) {
			sid = aSid;
		}
	}

	public static void main(String[] args) throws Exception {
		int port = 8080;
		boolean deny = false;
		for (String a : args) {
			if (a.equals("-deny"))
				deny = true;
			else
				port = Integer.parseInt(a);
		}
		ControllerStandIn c = new ControllerStandIn(Paths.get("stubs"), port, deny);
		System.out.println("controller stand-in on 127.0.0.1:" + c.getPort() + (deny ? " (denying clients)" : ""));
		Thread.currentThread().join();
	}

	/**
	 * @param aDir the stubs folder
	 * @param aPort 0 picks a free port
	 * @param aDeny refuse every client with ConnectionDenied
	 */
	public ControllerStandIn(Path aDir, int aPort, boolean aDeny) throws Exception {
		dir = aDir;
		deny = aDeny;
		try (Reader r = Files.newBufferedReader(dir.resolve("dml/controller.properties"), StandardCharsets.UTF_8)) {
			data.load(r);
		}
		for (String name : data.stringPropertyNames()) {
			if (name.startsWith("channel."))
				values.put(name.substring(8), data.getProperty(name));
		}
		String pem = Files.readString(dir.resolve("key/priv.pem")).replaceAll("-----[A-Z ]+-----", "");
		key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(pem)));
		server = new ServerSocket(aPort, 50, InetAddress.getLoopbackAddress());
		thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					thread(() -> serve(s));
				} catch (IOException e) {
					// closed
				}
			}
		});
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** the channel's current value */
	public String value(String aChannel) {
		return values.get(aChannel);
	}

	public void close() throws IOException {
		server.close();
		for (Session s : sessions.values())
			s.closed = true;
		for (Socket c : clients)
			c.close();
	}

	private static void thread(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	private void serve(Socket aSocket) {
		clients.add(aSocket);
		try (Socket s = aSocket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			byte[] first = new byte[4];
			in.readFully(first);
			if (new String(first, StandardCharsets.ISO_8859_1).equals("GET "))
				http(in, s.getOutputStream());
			else
				dtp(first, in, s.getOutputStream());
		} catch (IOException e) {
			// client gone
		} finally {
			clients.remove(aSocket);
		}
	}

	// ---------------- DTP ----------------

	private void dtp(byte[] aFirst, DataInputStream in, OutputStream os) throws IOException {
		Session s = newSession();
		thread(() -> {
			try {
				while (!s.closed) {
					String m = s.out.poll(1, TimeUnit.SECONDS);
					if (m == null)
						continue;
					byte[] b = m.getBytes(StandardCharsets.UTF_8);
					os.write(new byte[] { (byte) (b.length >>> 24), (byte) (b.length >>> 16), (byte) (b.length >>> 8), (byte) b.length });
					os.write(b);
					os.flush();
				}
			} catch (Exception e) {
				s.closed = true;
			}
		});
		try {
			int len = ((aFirst[0] & 0xFF) << 24) | ((aFirst[1] & 0xFF) << 16) | ((aFirst[2] & 0xFF) << 8) | (aFirst[3] & 0xFF);
			while (!s.closed) {
				byte[] b = new byte[len];
				in.readFully(b);
				String cmd = new String(b, StandardCharsets.UTF_8);
				if (cmd.startsWith("INIT"))
					init(s);
				else
					command(s, cmd);
				len = in.readInt();
			}
		} finally {
			end(s);
		}
	}

	// ---------------- HTTP ----------------

	private void http(InputStream in, OutputStream os) throws IOException {
		String line = readLine(in);
		while (readLine(in).length() > 0) {
			// headers are not needed
		}
		String target = line.substring(0, line.indexOf(' '));
		int q = target.indexOf('?');
		String path = q < 0 ? target : target.substring(0, q);
		String[] args = Cgi.decode(q < 0 ? "" : target.substring(q + 1));
		Session s = sessions.get(String.valueOf(Cgi.getArgumentValue(args, "sid")));
		byte[] body = null;
		switch (path) {
		case "/init.dml":
			s = newSession();
			init(s);
			body = bytes("sid=" + s.sid);
			break;
		case "/data.dml":
			if (s != null) {
				try {
					String m = s.out.poll(POLL_MILLIS, TimeUnit.MILLISECONDS);
					body = bytes(m != null ? m : dml("<PINGREPLY/>"));
				} catch (InterruptedException e) {
					return;
				}
			}
			break;
		case "/cmd.dml":
			if (s != null) {
				command(s, new String(CgiBase64.decode(Cgi.getArgumentValue(args, "cmd")), StandardCharsets.UTF_8));
				body = bytes("OK");
			}
			break;
		case "/exit.dml":
			if (s != null) {
				end(s);
				body = bytes("OK");
			}
			break;
		case "/RESOURCE":
			// the download's object id names a file in stubs/res
			String oid = Cgi.getArgumentValue(args, "oid");
			if (s != null && oid != null && oid.matches("[\\w.-]+") && !oid.startsWith("."))
				body = file(dir.resolve("res").resolve(oid));
			break;
		default:
			// fonts and images, which the client also fetches in DTP mode
			if (path.matches("/(fonts|img)/[\\w.-]+"))
				body = file(dir.resolve(path.substring(1)));
		}
		String head = body != null ? "HTTP/1.1 200 OK\r\nContent-Length: " + body.length : "HTTP/1.1 404 Not Found\r\nContent-Length: 0";
		os.write(bytes(head + "\r\nConnection: close\r\n\r\n"));
		if (body != null)
			os.write(body);
		os.flush();
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0 && c != '\n') {
			if (c != '\r')
				b.write(c);
		}
		return b.toString(StandardCharsets.ISO_8859_1);
	}

	private static byte[] file(Path p) throws IOException {
		return Files.isRegularFile(p) ? Files.readAllBytes(p) : null;
	}

	private static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	// ---------------- sessions and commands ----------------

	private Session newSession() {
		Session s = new Session("S" + sessionCount.incrementAndGet() + "x" + Long.toHexString(System.nanoTime() & 0xFFFFFF));
		sessions.put(s.sid, s);
		return s;
	}

	private void end(Session s) {
		s.closed = true;
		sessions.remove(s.sid);
	}

	private void send(Session s, String aRoot) {
		s.out.add(dml(aRoot));
	}

	private static String dml(String aRoot) {
		return HEADER + aRoot;
	}

	/** INIT or init.dml: the Init message, or the refusal */
	private void init(Session s) throws IOException {
		if (deny) {
			send(s, "<ConnectionDenied reason=\"" + attr(data.getProperty("denied", "denied")) + "\"/>");
			return;
		}
		s.channels.clear();
		send(s, load("init").replace("${sid}", s.sid).replace("${servertime}", String.valueOf(System.currentTimeMillis() / 1000)));
	}

	private void command(Session s, String aCmd) throws IOException {
		List<String> t = tokens(aCmd);
		String verb = t.get(0);
		if (!verb.startsWith("%PING"))
			System.out.println("<- " + aCmd);
		String rest = t.size() > 1 ? unescape(aCmd.substring(aCmd.indexOf(' ') + 1)) : "";
		switch (verb) {
		case "%PING":
		case "%PING2":
			send(s, "<PINGREPLY/>");
			break;
		case "%GETSI":
			send(s, stations());
			break;
		case "%OPENCHNL":
			String name = arg(t, "name");
			s.channels.add(name);
			if (values.containsKey(name))
				send(s, channelData(name));
			else
				System.out.println("stand-in: unknown channel " + name);
			break;
		case "%CLOSECHNL":
			s.channels.remove(arg(t, "name"));
			break;
		case "%CLOSEALL":
			s.channels.clear();
			break;
		case "DLG":
			s.trend = null;
			dialog(s, rest);
			break;
		case "SET":
			for (String a : t.subList(1, t.size())) {
				int i = a.indexOf('=');
				set(a.substring(0, i), a.substring(i + 1));
			}
			break;
		case "LOGIN":
			login(s, arg(t, "user"), arg(t, "pw"), arg(t, "next"));
			break;
		case "TREND":
			s.trend = t.get(1) + " " + t.get(2);
			sample(t.get(2));
			set("TRENDX", String.valueOf(System.currentTimeMillis() / 1000 - 50));
			send(s, pointList(t.get(1), t.get(2)));
			break;
		case "MSG":
			send(s, "<OpenPopDialog src=\"msg\"><Param name=\"msgtext\" value=\"" + attr(rest) + "\"/></OpenPopDialog>");
			break;
		case "ERR":
			send(s, "<Error errcode=\"" + attr(rest) + "\"/>");
			break;
		case "CLOSE":
			send(s, "<Close reason=\"" + attr(rest) + "\"/>");
			break;
		default:
			send(s, "<Error errcode=\"" + attr("unknown command: " + aCmd) + "\"/>");
		}
	}

	private void dialog(Session s, String aName) throws IOException {
		if (aName.matches("\\w+") && Files.isRegularFile(dir.resolve("dml/" + aName + ".dml")))
			send(s, load(aName));
		else
			send(s, "<Error errcode=\"" + attr("no dialog: " + aName) + "\"/>");
	}

	/** stores the value and sends it to every session that has the channel open */
	private void set(String aChannel, String aValue) {
		values.put(aChannel, aValue);
		if (aChannel.equals("alert") || aChannel.equals("hand")) {
			for (Session s : sessions.values())
				send(s, stations());
			return;
		}
		sample(aChannel);
		for (Session s : sessions.values()) {
			if (s.channels.contains(aChannel))
				send(s, channelData(aChannel));
			String tr = s.trend;
			if (tr != null && tr.endsWith(" " + aChannel))
				send(s, pointList(tr.substring(0, tr.indexOf(' ')), aChannel));
		}
	}

	private void login(Session s, String aUser, String aRsa, String aNext) throws IOException {
		String pw;
		try {
			Cipher c = Cipher.getInstance("RSA");
			c.init(Cipher.DECRYPT_MODE, key);
			pw = new String(c.doFinal(Base64.getDecoder().decode(aRsa)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			pw = null;
		}
		if (pw != null && pw.equals(data.getProperty("user." + aUser)))
			dialog(s, aNext);
		else
			send(s, "<Error errcode=\"" + attr("login refused for " + aUser) + "\"/>");
	}

	private String channelData(String aChannel) {
		return "<ChannelData><Channel name=\"" + attr(aChannel) + "\" value=\"" + attr(values.get(aChannel)) + "\"/></ChannelData>";
	}

	/** ChannelData with the stations, alert and hand state */
	private String stations() {
		StringBuilder sb = new StringBuilder("<ChannelData stations=\"reset\">");
		for (int n = 0; n < 100; n++) {
			String st = data.getProperty("station." + n);
			if (st != null) {
				String[] p = st.split("\\|");
				sb.append("<StationChannel station=\"" + n + "\" value=\"" + attr(p[0]) + "\" name=\"" + attr(p[1]) + "\" cmd=\"" + attr(p[2]) + "\"/>");
			}
		}
		sb.append("<AlertChannel value=\"" + attr(values.get("alert")) + "\" cmd=\"" + attr(data.getProperty("alert.cmd")) + "\"/>");
		sb.append("<HandChannel value=\"" + attr(values.get("hand")) + "\" cmd=\"" + attr(data.getProperty("hand.cmd")) + "\"/>");
		return sb.append("</ChannelData>").toString();
	}

	/** records the channel's current value, at most one sample per second */
	private void sample(String aChannel) {
		double v;
		try {
			v = Double.parseDouble(values.get(aChannel));
		} catch (Exception e) {
			return;
		}
		List<String> h = history.computeIfAbsent(aChannel, k -> new ArrayList<>());
		synchronized (h) {
			String p = (System.currentTimeMillis() / 1000) + "," + Math.round(v * 10);
			if (!h.isEmpty() && h.get(h.size() - 1).startsWith(p.substring(0, p.indexOf(',') + 1)))
				h.remove(h.size() - 1);
			h.add(p);
		}
	}

	/** the recorded samples as a PointList update: x in epoch seconds, y in tenths */
	private String pointList(String anId, String aChannel) {
		List<String> h = history.computeIfAbsent(aChannel, k -> new ArrayList<>());
		synchronized (h) {
			return "<PointList pointlistid=\"" + attr(anId) + "\">" + String.join(";", h) + "</PointList>";
		}
	}

	/** a DML data file, whitespace between the tags dropped */
	private String load(String aName) throws IOException {
		return Files.readString(dir.resolve("dml/" + aName + ".dml"), StandardCharsets.UTF_8).trim().replaceAll(">\\s+<", "><");
	}

	/** splits at blanks that are not escaped by a backslash, and drops the escapes */
	private static List<String> tokens(String aCmd) {
		List<String> l = new ArrayList<>();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < aCmd.length(); i++) {
			char c = aCmd.charAt(i);
			if (c == '\\' && i + 1 < aCmd.length()) {
				sb.append(aCmd.charAt(++i));
			} else if (c == ' ') {
				l.add(sb.toString());
				sb.setLength(0);
			} else {
				sb.append(c);
			}
		}
		l.add(sb.toString());
		return l;
	}

	private static String unescape(String s) {
		return s.replaceAll("\\\\(.)", "$1");
	}

	/** the value of key=value among the tokens (the key's escapes are gone, so split at the first '=') */
	private static String arg(List<String> t, String aKey) {
		for (String a : t) {
			if (a.startsWith(aKey + "="))
				return a.substring(aKey.length() + 1);
		}
		return "";
	}

	private static String attr(String s) {
		if (s == null)
			return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
