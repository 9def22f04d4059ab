/*
 * Small helpers for int arrays: a cursor-style iterator, range comparison and subsequence search.
 * equals and indexOf check ranges against array lengths first, so a range running past an array's
 * end gives false in equals and is clipped in indexOf.
 */
package de.tellara.kup.util;

import java.util.NoSuchElementException;

public final class Integers {

  public static final int[] EMPTY_ARRAY = new int[0];

  /**
   * Walks an int array front to back without boxing, treating a null array as empty. peekNext
   * returns the next value without advancing and, like next, throws NoSuchElementException at the
   * end.
   */
  public static final class Iterator {

    private final int[] buf;
    private int index;

    public Iterator(int[] anArray) {
      this.buf = anArray;
    }

    public boolean hasNext() {
      if (buf == null || index >= buf.length)
        return false;
      return true;
    }

    public int next() {
      if (buf == null || index >= buf.length)
        throw new NoSuchElementException();
      return buf[index++];
    }

    public int peekNext() {
      if (buf == null || index >= buf.length)
        throw new NoSuchElementException();
      return buf[index];
    }
  }

  public static boolean equals(int[] anArray1, int anOffset1, int[] anArray2) {
    return equals(anArray1, anOffset1, anArray2, 0, anArray2.length);
  }

  /**
   * Returns false rather than throwing when either range runs past its array's end. An aLength of
   * 0 with offsets inside the arrays gives true.
   */
  public static boolean equals(int[] anArray1, int anOffset1, int[] anArray2, int anOffset2, int aLength) {
    if (anArray1.length < anOffset1 + aLength)
      return false;
    if (anArray2.length < anOffset2 + aLength)
      return false;
    for (int i = 0; i < aLength; i++) {
      if (anArray1[anOffset1 + i] != anArray2[anOffset2 + i])
        return false;
    }
    return true;
  }

  public static int indexOf(int[] anArray1, int anOffset1, int aLength1, int anInt) {
    return indexOf(anArray1, anOffset1, aLength1, new int[] { anInt });
  }

  /**
   * Naive search for anArray2 inside anArray1 from anOffset1 for aLength1 elements, returning the
   * absolute start index or -1. Example: searching {1,2,1,2,3} for {1,2,3}, start 0 matches 1,2
   * and then fails, start 1 fails, start 2 matches, so the result is 2.
   */
  public static int indexOf(int[] anArray1, int anOffset1, int aLength1, int[] anArray2) {
    final int len2 = anArray2.length;
    if (anOffset1 + aLength1 > anArray1.length) {
      aLength1 = anArray1.length - anOffset1;
      if (aLength1 <= 0)
        return -1;
    }
    if (len2 > aLength1)
      return -1;


    final int end = anOffset1 + aLength1;
    final int end1 = end - len2;
    int pos1 = anOffset1;
    int i1 = 0;
    int i2 = 0;
    while (pos1 + i1 < end) {
      if (anArray1[pos1 + i1] == anArray2[i2]) {
        i1++;
        if (++i2 >= len2)
          return pos1;
        continue;
      }
      i1 = 0;
      i2 = 0;
      // end1 is the last start at which anArray2 still fits in the range; past it no match is
      // possible.
      if (++pos1 > end1)
        break;
    }
    return -1;
  }
}
