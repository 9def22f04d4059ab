/*
 * Runs DdcBrowser.main against minimal hosts built here and records what each host receives in
 * seen. One host is a DTP socket server reading length-prefixed frames, the other an HTTP server
 * recording request paths. The tests check the block-length limit, pinging and dropping a silent
 * host, and the form of the HTTP init reply. Each test waits by polling counts of entries with a
 * given prefix. It also sets host, which stop closes after the browser is stopped.
 */
package de.sytanex.ddc4000.uiclientapp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Rules of the link (ServerConnection as DdcBrowser joins it, B1, B2, B4) against small hosts made
 * here; the client's own main runs in this JVM (needs a display: xvfb-run).
 */
class LinkRulesTest {

	@TempDir
	Path dir;
	/** what the host received: DTP frames, or HTTP paths */
	private final List<String> seen = new CopyOnWriteArrayList<>();
	/**
	 * Set by dtpHost or by the HTTP test. stop closes it last.
	 */
	private AutoCloseable host;

	private void startClient(int port, String settings) throws Exception {
		// The test's settings come after the fixed lines and win over them:
		// MaxServerDelaySeconds=6 yields pingSecs=6.
		Path cfg = Files.writeString(dir.resolve("c.cfg"), "DdcPort=" + port + "\nSaveWinDimension=false\nMaxServerDelaySeconds=20\n" + settings);
		DdcBrowser.theBrowser = null;
		new Thread(() -> DdcBrowser.main(new String[] { "-c" + cfg, "-q" })).start();
	}

	@AfterEach
	void stop() throws Exception {
		if (DdcBrowser.theBrowser != null)
			DdcBrowser.theBrowser.stopConnection();
		if (DdcBrowser.theBrowserFrame != null)
			DdcBrowser.theBrowserFrame.dispose();
		host.close();
	}

	private long count(String prefix) {
		return seen.stream().filter(s -> s.startsWith(prefix)).count();
	}

	/**
	 * Up to 300 polls of 50 ms, or 15 s. The failure message lists everything seen.
	 */
	private void await(String prefix, int n) throws InterruptedException {
		for (int i = 0; i < 300 && count(prefix) < n; i++)
			Thread.sleep(50);
		assertTrue(count(prefix) >= n, seen.toString());
	}

	/** a DTP host: records every frame; answer gets each connection's output once its first frame is in */
	private interface Answer {
		void to(DataOutputStream out) throws Exception;
	}

	private void dtpHost(String settings, Answer answer) throws Exception {
		ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		host = server;
		Thread t = new Thread(() -> {
			// Serves one connection at a time, so a reconnect is accepted only after the previous
			// socket has ended.
			while (!server.isClosed()) {
				try (Socket s = server.accept()) {
					DataInputStream in = new DataInputStream(s.getInputStream());
					for (int frame = 0; true; frame++) {
						// Each frame is a 4-byte big-endian length followed by that many bytes,
						// decoded as UTF-8.
						byte[] b = new byte[in.readInt()];
						in.readFully(b);
						seen.add(new String(b, StandardCharsets.UTF_8));
						// The answer is sent once per connection, after the first frame, the INIT,
						// has arrived.
						if (frame == 0)
							answer.to(new DataOutputStream(s.getOutputStream()));
					}
				} catch (EOFException e) {
					// the client closed
				} catch (Exception e) {
					// closed
				}
			}
		});
		t.setDaemon(true);
		t.start();
		startClient(server.getLocalPort(), "UseHttpDml=false\n" + settings);
	}

	@Test
	void blockLengthOutsideOneTo262143DropsTheLinkAndTheClientReconnects() throws Exception {
		dtpHost("", out -> {
			// A length of 262144 is one past the 262143 limit, and no body follows. A second INIT
			// shows the client dropped the link and reconnected.
			out.writeInt(262144);
			out.flush();
		});
		await("INIT", 2);
		// pingSecs=20 follows MaxServerDelaySeconds=20 from startClient.
		assertEquals("INIT type=DmlBrowser-Applet ctype=DmlBrowser-JavaApp w=800 h=480 colors=256 dpi=133 redrawMillis=100"
				+ " secVersion=2 flexpm=1 pingSecs=20 rsccntrl=1 pwvv=2", seen.get(0));
	}

	@Test
	void silentHostIsPingedAndDroppedAfterMaxServerDelay() throws Exception {
		// The answer writes nothing, so the host stays silent.
		dtpHost("MaxServerDelaySeconds=6\n", out -> {
		});
		await("INIT", 2);
		assertTrue(seen.get(0).endsWith(" pingSecs=6 rsccntrl=1 pwvv=2"), seen.get(0));
		// A %PING frame must come after the first INIT and before the last INIT, the reconnect, so
		// the client pings before dropping the link.
		assertTrue(seen.indexOf("%PING") > 0 && seen.indexOf("%PING") < seen.lastIndexOf(seen.get(0)), seen.toString());
	}

	@Test
	void httpInitReplyMustBeSidAndAnId() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 10);
		host = () -> server.stop(0);
		server.createContext("/", x -> {
			seen.add(x.getRequestURI().getPath());
			// "sid=" carries no id, so the client must refuse this reply.
			byte[] body = "sid=".getBytes(StandardCharsets.US_ASCII);
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		server.start();
		startClient(server.getAddress().getPort(), "UseHttpDml=true\n");
		// Two requests show the client retried after refusing the first reply.
		await("/init.dml", 2); // tried again after 2 s
		assertEquals(List.of("/init.dml", "/init.dml"), seen.subList(0, 2));
		assertEquals(0, DdcBrowser.theBrowser.getConnectionState());
	}
}
