package de.sytanex.ddc4000.uiclientapp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.tellara.kup.util.messages.Messages;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the client's own main in this JVM (needs a display: xvfb-run). The exit job ends the JVM,
 * so it runs in a child JVM.
 */
class DdcBrowserTest {

	@TempDir
	Path dir;
	private Thread mainThread;
	/**
	 * Every Controller made in a test adds itself here, so stopMain can close them all.
	 */
	private final List<Controller> controllers = new ArrayList<>();

	/** Stands in for the controller: accepts and drops every connection, counting them. */
	private final class Controller {
		final ServerSocket socket;
		final AtomicInteger clients = new AtomicInteger();

		Controller() throws IOException {
			// Port 0 picks a free port, and the socket listens on loopback only.
			socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
			controllers.add(this);
			Thread t = new Thread(() -> {
				try {
					while (true) {
						// Each connection is closed at once and then counted. Closing the socket
						// makes accept throw, which ends the loop quietly.
						socket.accept().close();
						clients.incrementAndGet();
					}
				} catch (IOException e) {
				}
			});
			// A daemon thread, so a blocked accept never keeps the JVM alive.
			t.setDaemon(true);
			t.start();
		}

		int port() {
			return socket.getLocalPort();
		}

		void awaitClient() throws InterruptedException {
			// Up to 150 polls of 100 ms, or 15 s.
			for (int i = 0; i < 150 && clients.get() == 0; i++)
				Thread.sleep(100);
			assertTrue(clients.get() > 0, "no connection on port " + port());
		}
	}

	/** runs main and waits until its connection thread reaches the controller */
	private void start(Controller c, String... args) throws Exception {
		// Cleared so the tests and stopMain never see a browser from an earlier run.
		DdcBrowser.theBrowser = null;
		mainThread = new Thread(() -> DdcBrowser.main(args));
		mainThread.start();
		c.awaitClient();
	}

	@AfterEach
	void stopMain() throws Exception {
		for (Controller c : controllers)
			c.socket.close();
		controllers.clear();
		// The connection is stopped before the join so main's thread can end. The join is capped
		// at 15 s so a hung main cannot block the suite.
		if (DdcBrowser.theBrowser != null)
			DdcBrowser.theBrowser.stopConnection();
		if (mainThread != null)
			mainThread.join(15000);
		if (DdcBrowser.theBrowserFrame != null)
			DdcBrowser.theBrowserFrame.dispose();
	}

	private Path write(String name, String text) throws IOException {
		// ISO-8859-1, the same charset Properties files use.
		return Files.writeString(dir.resolve(name), text, StandardCharsets.ISO_8859_1);
	}

	private static Properties load(Path cfg) throws IOException {
		Properties p = new Properties();
		try (Reader r = Files.newBufferedReader(cfg, StandardCharsets.ISO_8859_1)) {
			p.load(r);
		}
		return p;
	}

	/**
	 * The port is free only because the probe socket is closed at once, so a configuration can
	 * name a port where nobody listens.
	 */
	private static int unusedPort() throws IOException {
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return s.getLocalPort();
		}
	}

	@Test
	void mainOptions() throws Exception {
		Controller c = new Controller();
		// DdcPort points at an unused port. start only returns once c has seen a connection, which
		// shows that -p overrides the file.
		Path cfg = write("o.cfg", "DdcPort=" + unusedPort() + "\nWinTitle=Opt\nUseHttpDml=true\n");
		Path dump = dir.resolve("dump.txt");
		Locale locale = Locale.getDefault();
		PrintStream out = System.out;
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		try {
			// The default locale is German while -nlEN is given: the expected label is English,
			// and the console must not show "Hole Resource".
			Locale.setDefault(Locale.GERMAN);
			System.setOut(new PrintStream(console, true));
			start(c, "-c" + cfg, "-p" + c.port(), "-du" + dump, "-q", "-nlEN");
			System.setOut(out);
			assertEquals("Opt", DdcBrowser.theBrowserFrame.getTitle());
			assertEquals("waiting for connection", DdcBrowser.theBrowser.getConnectionStateLabel());
			assertFalse(console.toString().contains("Hole Resource"), console.toString());
			// The dump file is expected to hold the input without its XML declaration line.
			DdcBrowser.theBrowser.dumpDmlInput("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<Close/>".getBytes());
			assertEquals("<Close/>", Files.readString(dump));
		} finally {
			System.setOut(out);
			Locale.setDefault(locale);
		}
		// Called here so main can run a second time. The later @AfterEach call finds no
		// controllers left.
		stopMain();

		// a single argument without '-' names the configuration file
		Controller c2 = new Controller();
		start(c2, write("b.cfg", "DdcPort=" + c2.port() + "\nWinTitle=Bare\n").toString());
		assertEquals("Bare", DdcBrowser.theBrowserFrame.getTitle());
	}

	@Test
	void stateLabelsFollowTheLocaleAndSplitAtHash() throws Exception {
		Controller c = new Controller();
		start(c, write("s.cfg", "DdcPort=" + c.port() + "\nUseHttpDml=true\n").toString());
		DdcBrowser b = DdcBrowser.theBrowser;
		Locale locale = Locale.getDefault();
		try {
			// The label is read at call time, so it follows the current default locale.
			Locale.setDefault(Locale.GERMAN);
			assertEquals("warte auf Verbindung", b.getConnectionStateLabel());
			Locale.setDefault(Locale.FRENCH); // no _fr labels: the plain key
			// French has no labels of its own, so the key itself, which holds a '#', comes back.
			b.connectionLost(2, null);
			assertEquals("connection closed#waiting for reconnection", b.getConnectionStateLabel());
			// Reflection reads the frame's private stateLabel to check that it shows the same
			// text.
			Field stateLabel = DdcBrowserFrame.class.getDeclaredField("stateLabel");
			stateLabel.setAccessible(true);
			assertEquals(b.getConnectionStateLabel(), ((JLabel) stateLabel.get(DdcBrowser.theBrowserFrame)).getText());

			// The largest integer zoom at which 800x480 fits in the draw area.
			int zoom = Math.min(DdcBrowser.drawArea.getWidth() / 800, DdcBrowser.drawArea.getHeight() / 480);
			BufferedImage img = new BufferedImage(800 * zoom, 480 * zoom, BufferedImage.TYPE_INT_RGB);
			EventQueue.invokeAndWait(() -> {
				Graphics g = img.getGraphics();
				DdcBrowser.drawArea.paint(g);
				g.dispose();
			});
			// two lines: baselines 40 and 20 pixels above the bottom
			int h = img.getHeight();
			// The '#' splits the label into two painted lines. Black pixels are looked for in a
			// band above each expected baseline.
			assertTrue(hasText(img, h - 55, h - 40) && hasText(img, h - 35, h - 20));
		} finally {
			Locale.setDefault(locale);
		}
	}

	/**
	 * True if any pixel in rows y0 to y1, inclusive, is black.
	 */
	private static boolean hasText(BufferedImage img, int y0, int y1) {
		for (int y = y0; y <= y1; y++)
			for (int x = 0; x < img.getWidth(); x++)
				if ((img.getRGB(x, y) & 0xFFFFFF) == 0)
					return true;
		return false;
	}

	@Test
	void settingsDialogSaveWritesTheFileAndOkReconnects() throws Exception {
		Controller c1 = new Controller();
		Controller c2 = new Controller();
		Path cfg = write("d.cfg", "DdcPort=" + c1.port() + "\nWinTitle=Main\nUseHttpDml=true\n");
		start(c1, "-c" + cfg);
		ApplicationPropertiesDialog[] d = new ApplicationPropertiesDialog[1];
		List<Component> fields = new ArrayList<>();
		List<Component> buttons = new ArrayList<>();
		// The dialog is built and shown on the event thread. Its fields are collected in tree
		// order, which the test reads as IP, port and title.
		EventQueue.invokeAndWait(() -> {
			d[0] = new ApplicationPropertiesDialog(DdcBrowser.theBrowserFrame);
			d[0].setVisible(true);
			collect(d[0].getContentPane(), JTextField.class, fields);
			collect(d[0].getContentPane(), AbstractButton.class, buttons);
		});
		JTextField ip = (JTextField) fields.get(0), port = (JTextField) fields.get(1), title = (JTextField) fields.get(2);
		assertEquals("127.0.0.1", ip.getText());
		assertEquals(String.valueOf(c1.port()), port.getText());
		assertEquals("Main", title.getText());

		// The Save button is found by its localized text, not by position.
		String saveText = Messages.getString("ApplicationPropertiesDialog.saveButton");
		EventQueue.invokeAndWait(() -> {
			port.setText(String.valueOf(c2.port()));
			title.setText("Other");
			buttons.stream().filter(x -> saveText.equals(((AbstractButton) x).getText())).findFirst()
					.map(AbstractButton.class::cast).get().doClick();
		});
		Properties saved = load(cfg);
		assertEquals(String.valueOf(c2.port()), saved.getProperty("DdcPort"));
		assertEquals("Other", saved.getProperty("WinTitle"));
		// Save only writes the file: the client stays on c1 and never contacts c2.
		assertEquals(c1.port(), DdcBrowser.theBrowser.getActPort());
		assertEquals(0, c2.clients.get());

		// The default button closes the dialog, applies the title and reconnects to c2.
		EventQueue.invokeAndWait(() -> d[0].getRootPane().getDefaultButton().doClick());
		assertFalse(d[0].isDisplayable());
		assertEquals("Other", DdcBrowser.theBrowserFrame.getTitle());
		assertEquals(c2.port(), DdcBrowser.theBrowser.getActPort());
		c2.awaitClient();
	}

	/**
	 * Walks the tree depth-first, parent before children, so the found order follows the order of
	 * the containers' components.
	 */
	private static void collect(Container c, Class<?> type, List<Component> found) {
		for (Component x : c.getComponents()) {
			if (type.isInstance(x))
				found.add(x);
			if (x instanceof Container)
				collect((Container) x, type, found);
		}
	}

	@Test
	void closingTheWindowSavesTheBoundsOnlyWhenAsked() throws Exception {
		Path keep = write("k.cfg", "WinTitle=Kept\nDdcPort=" + unusedPort() + "\n");
		// Both files name unused ports, so neither client ever connects.
		Path off = write("f.cfg", "SaveWinDimension=false\nDdcPort=" + unusedPort() + "\n");
		String offBefore = Files.readString(off);
		runClosing(keep);
		runClosing(off);
		Properties saved = load(keep);
		assertEquals("Kept", saved.getProperty("WinTitle"));
		// The bounds set in Closer end up in the file, and WinTitle survives.
		assertEquals(List.of("40", "50", "900", "600"), List.of(saved.getProperty("WinX"), saved.getProperty("WinY"),
				saved.getProperty("WinWidth"), saved.getProperty("WinHeight")));
		// With SaveWinDimension=false the file must stay byte-for-byte the same.
		assertEquals(offBefore, Files.readString(off));
	}

	private void runClosing(Path cfg) throws Exception {
		// The child runs with the same java and class path, inside the temp directory, and its
		// output goes to closer.log.
		Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), Closer.class.getName(), cfg.toString())
				.directory(dir.toFile()).redirectErrorStream(true)
				.redirectOutput(dir.resolve("closer.log").toFile()).start();
		try {
			assertTrue(p.waitFor(60, TimeUnit.SECONDS), "the program did not end");
			// The child must end by itself within 60 s with status 0. destroyForcibly in finally
			// removes it if it hangs.
			assertEquals(0, p.exitValue());
		} finally {
			p.destroyForcibly();
		}
	}

	/** Child JVM: starts the client, moves its window and closes it as the close box does. */
	static final class Closer {
		public static void main(String[] args) throws Exception {
			new Thread(() -> DdcBrowser.main(args)).start();
			// Waits until both the browser and its Center exist before touching the frame.
			while (DdcBrowser.theBrowser == null || DdcBrowser.theBrowser.getCenter() == null)
				Thread.sleep(100);
			EventQueue.invokeAndWait(() -> {
				DdcBrowserFrame f = DdcBrowser.theBrowserFrame;
				// The bounds are set first so the close handler has them to save. The closing
				// event then goes through the frame as a click on the close box would.
				f.setBounds(40, 50, 900, 600);
				f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING));
			});
		}
	}
}
