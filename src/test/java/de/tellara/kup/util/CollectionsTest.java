package de.tellara.kup.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.junit.jupiter.api.Test;

/** String and array helpers, sorted vectors, listeners and queues, and the QuickVector rules. */
class CollectionsTest {

	/** Sorted by int value; records every disposed element. */
	static class IntVector extends SortedQuickVector {
		final List<Object> disposed = new ArrayList<>();

		IntVector(int capacity) {
			super(capacity);
		}

		public int compare(Object a, Object b) {
			return Integer.compare(((int[]) a)[0], ((int[]) b)[0]);
		}

		protected void disposeObject(Object obj) {
			disposed.add(obj);
		}
	}

	private static int[] v(int i) {
		return new int[] { i };
	}

	private static String values(QuickVector qv) {
		StringBuilder sb = new StringBuilder();
		for (Enumeration e = qv.elements(); e.hasMoreElements();)
			sb.append(((int[]) e.nextElement())[0]).append(' ');
		return sb.toString().trim();
	}

	@Test
	void stringAndArrayHelpers() {
		String list = Strings.toString(new String[] { "a", "b c", "d" });
		assertEquals("a,b c,d", list);
		assertArrayEquals(new String[] { "a", "b c", "d" }, Strings.parseStringList(list));
		assertArrayEquals(new int[] { 1, -2, 30 }, Strings.parseIntList(Strings.toString(new int[] { 1, -2, 30 })));
		String raw = "x\ty\\z\n\u0000";
		assertEquals("x\\ty\\\\z\\n\\0", Strings.escape(raw, false));
		assertEquals(raw, Strings.deescape(Strings.escape(raw, false)));
		assertEquals(26, Strings.toIntHexValue("1A", -1));
		assertEquals(-1, Strings.compare("a", (String) null));
		assertEquals(2, Bytes.indexOf(new byte[] { 1, 2, 1, 2, 3 }, 0, 5, new byte[] { 1, 2, 3 }));
		assertEquals("Box(2)", NameGenerator.generate("Box"));
		assertEquals("Box(3)", NameGenerator.generate("Box(2)"));
		NameGenerator.registerName("TestPart$00041");
		assertEquals("TestPart$00042", NameGenerator.getFreeName("TestPart"));
		assertTrue(NameGenerator.isGeneratedName("TestPart$00042", "TestPart"));
		DuplicateSet dup = new DuplicateSet();
		assertArrayEquals(new int[] { 0, 1, -1 }, new int[] { dup.check("x"), dup.check("x"), dup.check("x") });
	}

	@Test
	void badNumbersGiveNullOrTheErrorValue() {
		assertNull(Strings.parseIntList("1,x,3"));
		assertEquals(-7, Strings.toIntHexValue("1G", -7));
	}

	@Test
	void sortedVectorsAndQueues() throws Exception {
		IntVector sqv = new IntVector(8);
		for (int i : new int[] { 5, 1, 3, 9 })
			sqv.addElement(v(i));
		assertEquals("1 3 5 9", values(sqv));
		assertEquals(2, sqv.indexOf(v(5)));
		assertFalse(sqv.addElementUnique(v(3)));
		assertEquals(1, sqv.removeElements(v(3)));
		assertEquals("1 5 9", values(sqv));

		SortedArrayList<String> sal = new SortedArrayList<String>() {
			protected int compare(String e, Object o) {
				return e.compareTo((String) o);
			}
		};
		sal.add("m");
		sal.add("b");
		assertTrue(sal.addUnique("x"));
		assertFalse(sal.addUnique("b"));
		assertEquals(List.of("b", "m", "x"), sal);

		SyncFiFo<String> fifo = new SyncFiFo<>(2);
		assertTrue(fifo.add("a"));
		assertTrue(fifo.add("b"));
		assertFalse(fifo.add("c"));
		assertEquals("a", fifo.get());
		assertEquals("b", fifo.get());
		assertNull(fifo.get());

		TimeMillisList<String> due = new TimeMillisList<>();
		due.add(200, "late");
		due.add(100, "early");
		assertNull(due.get(50));
		assertEquals("early", due.get(150));
		assertEquals("late", due.get(300));
	}

	@Test
	void quickVectorHasFixedCapacity() {
		QuickVector qv = new QuickVector(2);
		qv.addElement("a");
		qv.addElement("b");
		assertTrue(qv.isFull());
		assertThrows(CapacityExceedsException.class, () -> qv.addElement("c"));
		assertThrows(CapacityExceedsException.class, () -> qv.insertElementAt("c", 0));
		assertEquals(2, qv.size());
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> qv.elementAt(2));
	}

	@Test
	void quickVectorDisposesEveryElementTakenOut() {
		IntVector sqv = new IntVector(8);
		int[] a = v(1), b = v(2), c = v(3), d = v(4), e = v(4);
		for (int[] x : new int[][] { d, b, a, c })
			sqv.addElement(x);
		assertSame(d, sqv.setElementUnique(e));
		assertTrue(sqv.disposed.isEmpty());
		sqv.removeElement(b);
		assertEquals(List.of(b), sqv.disposed);
		sqv.setSize(0);
		assertEquals(List.of(b, a, c, e), sqv.disposed);
		assertTrue(sqv.isEmpty());
		assertThrows(IllegalArgumentException.class, () -> sqv.setSize(1));
	}

	@Test
	void insertGoesThroughOverriddenEnsureSize() {
		// as the Font glyph vector does: it grows instead of throwing
		IntVector sqv = new IntVector(1) {
			protected void ensureSize(int n) {
				if (n > elementData.length) {
					Object[] nb = new Object[n];
					System.arraycopy(elementData, 0, nb, 0, elementData.length);
					elementData = nb;
				}
			}
		};
		for (int i = 3; i > 0; i--)
			assertNull(sqv.setElementUnique(v(i)));
		assertEquals("1 2 3", values(sqv));
		assertEquals(3, sqv.capacity());
	}

	@Test
	void sortedVectorKeepsOrderOfEqualsAndRefusesIndexedInsert() {
		QuickVector plain = new QuickVector(6);
		int[] first = v(2), second = v(2);
		for (int[] x : new int[][] { v(7), first, v(1), second, v(5) })
			plain.addElement(x);
		SortedQuickVector copy = new SortedQuickVector(plain) {
			public int compare(Object a, Object b) {
				return Integer.compare(((int[]) a)[0], ((int[]) b)[0]);
			}
		};
		assertEquals("1 2 2 5 7", values(copy));
		assertSame(first, copy.elementAt(1));
		assertSame(second, copy.elementAt(2));
		assertEquals(2, copy.lastIndexOf(v(2)));
		assertThrows(IllegalStateException.class, () -> copy.insertElementAt(v(0), 0));
	}

	@Test
	void enumerationSurvivesChangesWhileEnumerating() {
		QuickVector listeners = new QuickVector(4);
		listeners.addElement("a");
		listeners.addElement("b");
		listeners.addElement("c");
		List<Object> seen = new ArrayList<>();
		for (Enumeration e = listeners.elements(); e.hasMoreElements();) {
			Object o = e.nextElement();
			seen.add(o);
			listeners.removeElement(o);
		}
		assertEquals(List.of("a", "b", "c"), seen);
		assertTrue(listeners.isEmpty());
	}

	@Test
	void listenerRemovedWhileFiringIsPurgedAfterwards() {
		class Fired extends ListenerList<String> {
			List<String> fire() {
				List<String> got = new ArrayList<>();
				int n = beginFire();
				for (int i = 0; i < n; i++) {
					String l = listeners.get(i);
					if (l == null) continue;
					got.add(l);
					remove("b");
				}
				endFire();
				return got;
			}
		}
		Fired list = new Fired();
		list.add("a");
		list.add("b");
		list.add("c");
		assertEquals(List.of("a", "c"), list.fire());
		assertEquals(List.of("a", "c"), list.listeners);
	}

	@Test
	void closedFifoDrainsThenThrows() throws Exception {
		SyncFiFo<String> fifo = new SyncFiFo<>(3);
		fifo.add("a");
		fifo.close();
		assertThrows(SyncFiFo.ClosedException.class, () -> fifo.add("b"));
		assertEquals("a", fifo.get());
		assertThrows(SyncFiFo.ClosedException.class, () -> fifo.get());
	}

	@Test
	void timeListKeepsLaterTimeOfEqualElement() throws Exception {
		TimeMillisList<String> due = new TimeMillisList<>();
		due.add(100, "x");
		due.add(50, "x");
		assertNull(due.get(60));
		due.add(300, "x");
		assertNull(due.get(200));
		assertEquals(1, due.getCount());
	}
}
