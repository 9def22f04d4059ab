/*
 * Keeps a bounded FIFO of Cacheable elements, limited both by element count and by the sum of
 * their getSize values. The constructor preallocates a free list of Entry nodes. append takes a
 * node from it, evicting and disposing the oldest elements while either limit would be exceeded.
 * remove and clear give nodes back. firstEntry to lastEntry is the live chain in insertion order,
 * so eviction always takes the oldest.
 */
package de.sytanex.ddc4000.uiclient.util;

/*
 * Cache
 * 
 * Generic Cache.
 */

public class Cache {

	/**
	 * Reusable node that sits either in the live chain or in the free list, moved between them by
	 * getEmptyEntry and addEmptyEntry.
	 */
	static class Entry {
		Entry next;

		Cacheable elem;
	}

	private Entry firstEntry;

	private Entry lastEntry;

	private Entry emptyList;

	private int entryCount;

	private int size;

	private int maxSize;

	public Cache(int maxElems, int maxSize) {
		if (maxElems <= 0 || maxSize <= 0)
			throw new IllegalArgumentException();
		this.maxSize = maxSize;
		entryCount = 0;
		// Builds a free list of exactly maxElems nodes; no node is created later, so this caps the
		// number of entries.
		Entry entry = emptyList = new Entry();
		for (int i = 1; i < maxElems; i++) {
			entry.next = new Entry();
			entry = entry.next;
		}
	}

	public synchronized void clear() {
		Entry entry = firstEntry;
		while (entry != null) {
			entry.elem.dispose();
			Entry next = entry.next;
			addEmptyEntry(entry);
			entry = next;
		}
		firstEntry = null;
		lastEntry = null;
		size = 0;
		entryCount = 0;
	}

	public synchronized void append(Cacheable elem) {
		if (elem.getName() == null)
			throw new IllegalArgumentException("bad element");
		int actsize = elem.getSize();
		// Size budget left for the older elements, e.g. maxSize 100 and a 30-size element give 70,
		// so with size 80 the oldest are evicted until size is at most 70; an element of maxSize
		// or more is rejected.
		int needsize = maxSize - actsize;
		if (needsize <= 0)
			throw new IllegalArgumentException("element too big");
		while (size > needsize)
			deleteFirst();
		// When every node is in use, this also evicts the oldest element to free one.
		Entry entry = getEmptyEntry();
		entry.elem = elem;
		if (firstEntry == null)
			firstEntry = entry;
		else
			lastEntry.next = entry;
		lastEntry = entry;
		size += actsize;
		entryCount++;
	}

	public synchronized Cacheable remove(String name) {
		Entry last = null;
		Entry entry = firstEntry;
		if (entry == null)
			return (null);

		// Removes only the first match and does not dispose it, so the caller owns the returned
		// element; lastEntry is moved back when the tail is removed.
		for (; entry != null; last = entry, entry = entry.next)
			if (entry.elem.getName().equals(name)) {
				if (last == null) {
					firstEntry = entry.next;
					if (lastEntry == entry)
						lastEntry = null;
				} else {
					last.next = entry.next;
					if (lastEntry == entry)
						lastEntry = last;
				}
				Cacheable elem = entry.elem;
				size -= elem.getSize();
				entryCount--;
				addEmptyEntry(entry);
				return (elem);
			}
		return null;
	}

	private Entry getEmptyEntry() {
		if (emptyList == null) {
			System.out.print("List empty --> ");
			deleteFirst();
		}
		Entry entry = emptyList;
		emptyList = entry.next;
		entry.next = null;
		return entry;
	}

	private void addEmptyEntry(Entry entry) {
		entry.elem = null;
		entry.next = emptyList;
		emptyList = entry;
	}

	private void deleteFirst() {
		Cacheable cb = unlinkFirst();
		cb.dispose();
	}

	private Cacheable unlinkFirst() {
		if (firstEntry == null)
			throw new IllegalStateException("no entry to delete");
		Entry entry = firstEntry;
		if (entry == lastEntry) {
			firstEntry = null;
			lastEntry = null;
		} else
			firstEntry = entry.next;
		Cacheable elem = entry.elem;
		size -= elem.getSize();
		entryCount--;
		addEmptyEntry(entry);
		return (elem);
	}

	public void printInfo() {
		System.out.println(new StringBuilder("Cache count:").append(entryCount).append("  size:").append(size).toString());
	}

}
