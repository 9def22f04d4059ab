/*
 * A Vector-like list with a fixed capacity and no synchronization. The capacity is the length of
 * elementData; ensureSize refuses to grow past it with a CapacityExceedsException, and subclasses
 * may override ensureSize to grow. Every element taken out by a removal or by shrinking is handed
 * to the disposeObject hook after it has left the list. elements() enumerates a snapshot, so the
 * list may change while it is being enumerated.
 */
package de.tellara.kup.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Vector mit fester Kapazitaet.
 */
public class QuickVector {

	protected Object[] elementData;

	protected int elementCount;

	public QuickVector(int capacity) {
		elementData = new Object[capacity];
	}

	public int capacity() {
		return elementData.length;
	}

	public int size() {
		return elementCount;
	}

	public boolean isEmpty() {
		return elementCount == 0;
	}

	public boolean isFull() {
		return elementCount >= elementData.length;
	}

	/** Throws CapacityExceedsException if minSize elements do not fit; never grows. */
	protected void ensureSize(int minSize) {
		if (minSize > elementData.length) throw new CapacityExceedsException();
	}

	/** Hook for every element taken out of the vector; does nothing here. */
	protected void disposeObject(Object obj) {
	}

	public Object elementAt(int index) {
		if (index < 0 || index >= elementCount) throw new ArrayIndexOutOfBoundsException(index);
		return elementData[index];
	}

	public Object firstElement() {
		if (elementCount == 0) throw new NoSuchElementException();
		return elementData[0];
	}

	/** Enumerates a copy of the current elements. */
	public Enumeration elements() {
		final Object[] snapshot = copyInto(new Object[elementCount]);
		return new Enumeration() {
			int next = 0;

			public boolean hasMoreElements() {
				return next < snapshot.length;
			}

			public Object nextElement() {
				if (next >= snapshot.length) throw new NoSuchElementException();
				return snapshot[next++];
			}
		};
	}

	/** Copies the elements into anArray and returns it. */
	public Object[] copyInto(Object[] anArray) {
		System.arraycopy(elementData, 0, anArray, 0, elementCount);
		return anArray;
	}

	public int indexOf(Object obj) {
		for (int i = 0; i < elementCount; i++) {
			if (obj == null ? elementData[i] == null : obj.equals(elementData[i])) return i;
		}
		return -1;
	}

	public void addElement(Object obj) {
		ensureSize(elementCount + 1);
		elementData[elementCount++] = obj;
	}

	/** Inserts obj at index (0..size), moving the following elements up. */
	public void insertElementAt(Object obj, int index) {
		if (index < 0 || index > elementCount) throw new ArrayIndexOutOfBoundsException(index);
		ensureSize(elementCount + 1);
		System.arraycopy(elementData, index, elementData, index + 1, elementCount - index);
		elementData[index] = obj;
		elementCount++;
	}

	/** Replaces the element at index and returns the old one, which is not disposed. */
	public Object setElementAt(Object obj, int index) {
		Object old = elementAt(index);
		elementData[index] = obj;
		return old;
	}

	public boolean removeElement(Object obj) {
		int index = indexOf(obj);
		if (index < 0) return false;
		removeElementAt(index);
		return true;
	}

	public void removeElementAt(int index) {
		removeElementsAt(index, 1);
	}

	/** Removes count elements from start on and disposes them. */
	public void removeElementsAt(int start, int count) {
		if (start < 0 || count < 0 || start + count > elementCount)
			throw new ArrayIndexOutOfBoundsException(start + count);
		Object[] removed = new Object[count];
		System.arraycopy(elementData, start, removed, 0, count);
		System.arraycopy(elementData, start + count, elementData, start, elementCount - start - count);
		for (int i = elementCount - count; i < elementCount; i++) elementData[i] = null;
		elementCount -= count;
		for (int i = 0; i < count; i++) disposeObject(removed[i]);
	}

	public void removeAllElements() {
		shrinkSize(0);
	}

	/** Drops and disposes the elements from newSize on. */
	protected void shrinkSize(int newSize) {
		if (newSize < elementCount) removeElementsAt(newSize, elementCount - newSize);
	}
}
