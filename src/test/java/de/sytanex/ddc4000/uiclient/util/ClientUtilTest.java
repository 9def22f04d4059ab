/*
 * Tests the client utility classes and the client Logger with one combined test and three focused
 * ones. Item and Home record each disposal in a list, so the tests can read which objects a Cache
 * or NamedObjectHome dropped and in what order. The Logger test replaces the global printer and
 * level and restores both in finally.
 */
package de.sytanex.ddc4000.uiclient.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import de.tellara.kup.util.CapacityExceedsException;
import de.tellara.kup.util.LogPrinter;

/** Client utilities (Cache, NamedObjectHome, StringPacker, Uties) and the client Logger. */
class ClientUtilTest {

	/**
	 * A Cacheable whose dispose adds its name to the shared list. This shows which entries the
	 * cache dropped, and in what order.
	 */
	record Item(String name, int size, List<String> disposed) implements Cacheable {
		public String getName() {
			return name;
		}

		public int getSize() {
			return size;
		}

		public void dispose() {
			disposed.add(name);
		}
	}

	/** A home as the dt homes build it: named objects, a parent chain, disposal on init. */
	static class Home extends NamedObjectHome {
		/**
		 * Names passed to disposeObject, in call order. The combined test expects alpha before
		 * zeta, though zeta was added first.
		 */
		final List<String> disposed = new ArrayList<>();

		Home(Home parent, int max) {
			super(parent, max);
		}

		protected void disposeObject(NamedObject no) {
			disposed.add(no.getName());
		}

		boolean add(String name) {
			// The lambda serves as the NamedObject. addObject returns false for a name already
			// held, as the second alpha shows.
			return addObject(() -> name);
		}

		String find(String name) {
			NamedObject no = getObject(name, true);
			// The suffix is "@here" when this home's own objects hold the name. Otherwise
			// getObject(name, true) found it further up the parent chain.
			return no == null ? null : no.getName() + (objects.contains(name) ? "@here" : "@parent");
		}
	}

	@Test
	void clientUtilities() {
		List<String> disposed = new ArrayList<>();
		// The eviction test shows the limits: at most 3 entries and a total size of 100.
		Cache cache = new Cache(3, 100);
		cache.append(new Item("a", 40, disposed));
		cache.append(new Item("b", 40, disposed));
		// remove hands the entry back without disposing it, and a second remove of the same name
		// gives null.
		assertEquals("a", cache.remove("a").getName());
		assertNull(cache.remove("a"));
		assertTrue(disposed.isEmpty());

		Home parent = new Home(null, 4);
		// The capacity is 2, so a third distinct name throws CapacityExceedsException, while a
		// duplicate returns false.
		Home home = new Home(parent, 2);
		parent.add("font");
		assertTrue(home.add("zeta"));
		assertTrue(home.add("alpha"));
		assertFalse(home.add("alpha"));
		assertThrows(CapacityExceedsException.class, () -> home.add("more"));
		assertEquals("alpha@here", home.find("alpha"));
		assertEquals("font@parent", home.find("font"));
		assertNull(home.find("none"));
		// init disposes only this home's objects. The parent's font is not in the list.
		home.init();
		assertEquals(List.of("alpha", "zeta"), home.disposed);
		assertNull(home.find("zeta"));

		// The prefix up to the last '/' becomes '$' plus a two-digit slot: "img/x/" takes 00 and
		// "img/" takes 01.
		StringPacker packer = new StringPacker(10, '/', '$');
		assertEquals("$00a.gif", packer.pack("img/x/a.gif"));
		assertEquals("$00b.gif", packer.pack("img/x/b.gif"));
		assertEquals("$01c", packer.pack("img/c"));
		assertEquals("img/x/b.gif", packer.unpack("$00b.gif"));

		assertEquals(42, Uties.parseInt("42", -1));
		// No trimming is done: a leading space gives the default.
		assertEquals(-1, Uties.parseInt(" 42", -1));
		assertEquals(255, Uties.parseHexInt("ff", 0));
		assertEquals(129, Uties.parseColor("#808080"));
		assertEquals(300, Uties.parseColor("300"));
		// One hex digit short, so the given default 7 comes back.
		assertEquals(7, Uties.parseColor("#80808", 7));
		// Rounds to the nearest multiple of the step. For example, 1.46 with step 0.5 gives 1.5,
		// and -2.5 with step 1 gives -3.0, so a half rounds away from zero.
		assertEquals(1.5, Uties.roundDouble(1.46, 0.5));
		assertEquals(-3.0, Uties.roundDouble(-2.5, 1));
		// Space, '=' and backslash are each escaped with a backslash.
		assertEquals("cmd a\\ b\\=c\\\\", Uties.appendCmd(new StringBuffer("cmd "), "a b=c\\").toString());
	}

	@Test
	void cacheEvictsOldestForSizeAndCount() {
		List<String> disposed = new ArrayList<>();
		Cache cache = new Cache(3, 100);
		for (String n : new String[] { "a", "b", "c" })
			cache.append(new Item(n, 30, disposed));
		// A fourth entry breaks the count limit, so the oldest, a, goes.
		cache.append(new Item("d", 30, disposed));
		assertEquals(List.of("a"), disposed);
		// b, c and d total 90; adding 60 makes 150. Dropping b leaves 120 and dropping c leaves
		// 90, which fits.
		cache.append(new Item("e", 60, disposed));
		assertEquals(List.of("a", "b", "c"), disposed);
		// A size equal to the whole limit is refused rather than emptying the cache.
		assertThrows(IllegalArgumentException.class, () -> cache.append(new Item("big", 100, disposed)));
		// clear disposes the remaining d and e.
		cache.clear();
		assertEquals(List.of("a", "b", "c", "d", "e"), disposed);
	}

	@Test
	void packerLeavesStringsItCannotPack() {
		StringPacker packer = new StringPacker(1, '/', '$');
		// "a/" takes the only slot, so "c/d" stays as it is. Strings starting with '$' or holding
		// no '/' are left alone, and an unknown slot 05 unpacks unchanged.
		assertEquals("a/b", packer.unpack(packer.pack("a/b")));
		assertEquals("c/d", packer.pack("c/d"));
		assertEquals("$x", packer.pack("$x"));
		assertEquals("noslash", packer.pack("noslash"));
		assertEquals("$05z", packer.unpack("$05z"));
	}

	@Test
	void clientLoggerFiltersByLevel() {
		List<String> lines = new ArrayList<>();
		Logger.setLogPrinter(new LogPrinter() {
			public void logMessage(int level, String msg) {
				lines.add(level + ":" + msg);
			}

			public void logMessageLine(int level, String msg) {
				lines.add(level + ":" + msg);
			}
		});
		try {
			Logger.setLogLevel(Logger.parseLogLevelString("warning"));
			Logger.info("no");
			Logger.warning("yes");
			// An unknown level name yields a level at which even severe prints nothing.
			Logger.setLogLevel(Logger.parseLogLevelString("bogus"));
			Logger.severe("no");
			assertEquals(List.of("7:yes"), lines);
		} finally {
			// Resets the global logger so later tests print normally.
			Logger.setLogPrinter(null);
			Logger.setLogLevel(Logger.LOGLEVEL_ALL);
		}
	}
}
