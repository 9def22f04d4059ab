/*
 * Provides byte-array helpers: a cursor-style Iterator, comparison of array ranges, and a search
 * for a byte or a byte pattern that returns an absolute index or -1. The single-byte indexOf and
 * the three-argument equals delegate to their general forms.
 */
package de.tellara.kup.util;

import java.util.NoSuchElementException;

/**
 * Helper functions for type bytes.
 */

public final class Bytes
{
    public static final byte[] EMPTY_ARRAY = new byte[] { };


    /**
     * Returns an iterator on the contents of a byte array.
     * Similar to an Enumeration.
     */
    public static final class Iterator
    {
        private final byte[] buf;
        /**
         * Starts at 0 and only moves forward, through next; peekNext reads without moving it.
         */
        private int idx;


        /**
         * A null array is accepted and acts as an empty one: hasNext returns false, and next and
         * peekNext throw NoSuchElementException.
         */
        public Iterator(byte[] anArray)
        {
            buf = anArray;
        }


        public boolean hasNext()
        {
            if(buf == null  ||  idx >= buf.length) {
                return false;
            }
            else {
                return true;
            }
        }


        public byte next()
        {
            if(buf == null  ||  idx >= buf.length) {
                throw new NoSuchElementException();
            }
            else {
                return buf[idx++];
            }
        }


        public byte peekNext()
        {
            if(buf == null  ||  idx >= buf.length) {
                throw new NoSuchElementException();
            }
            else {
                return buf[idx];
            }
        }
    }


    /**
     * Compares a part of a byte array with another (sub)array of equal length.
     * In other words, checks if anArray1 starts with anArray2.
     */
    public static boolean equals(byte[] anArray1, int anOffset1, byte[] anArray2)
    {
        return
            equals(anArray1, anOffset1, anArray2, 0, anArray2.length);
    }


    /**
     * Compares part of a byte array with partial contents of another array.
     */
    public static boolean equals(byte[] anArray1, int anOffset1, byte[] anArray2, int anOffset2, int aLength)
    {
        // A range past the end of either array gives false, not an exception; e.g. a 4-byte array
        // at offset 2 cannot hold a length of 3.
        if(anArray1.length < anOffset1 + aLength) {
            return false; // array1 too small
        }
        else
        if(anArray2.length < anOffset2 + aLength) {
            return false; // array2 too small
        }

        // A length of 0 skips the loop and returns true when both offsets are no greater than
        // their array lengths.
        for(int i = 0; i < aLength; i++) {
            if(anArray1[anOffset1 + i] != anArray2[anOffset2 + i]) {
                return false;
            }
        }
        return true;
    }


    /**
     * Search a byte.
     * If len is too large it will be shrunk.
     */
    public static int indexOf(byte[] anArray1, int anOffset1, int aLength1, byte aByte)
    {
        // The byte is wrapped in a one-element pattern, so the same clamping and absolute result
        // apply.
        return
            indexOf(anArray1, anOffset1, aLength1, new byte[] { aByte });
    }


    /**
     * Searches a pattern in a byte array.
     */
    public static int indexOf(byte[] anArray1, int anOffset1, int aLength1, byte[] anArray2)
    {
        int len2 = anArray2.length;

        // adapt length of array1 to given start offset and length
        int end;
        // Only a range that runs past the end is trimmed: offset 3 and length 10 on an 8-byte
        // array search 5 bytes, and an offset at or past the end returns -1.
        if(anOffset1 + aLength1 > anArray1.length) {
            aLength1 = anArray1.length - anOffset1;
            if(aLength1 <= 0) {
                return -1;
            }
        }
        if(len2 > aLength1) {
            return -1;
        }

        // a match must start at or before end1
        end = anOffset1 + aLength1;
        int end1 = end - len2;

        // pos1 is the start of the current match attempt,
        // i1 and i2 are the matched lengths in array1 and pattern
        int pos1 = anOffset1;
        int i1 = 0;
        int i2 = 0;

        // Trace for {1,2,1,2,3} with pattern {1,2,3} from offset 0: end is 5 and end1 is 2. The
        // attempt at 0 fails on the third byte and the one at 1 fails at once. The attempt at 2
        // matches fully and returns 2.
        while(pos1 + i1 < end) {
            // anArray1[pos1 + i1] contains current character to test
            // anArray2[i2]        contains current character to test
            if(anArray1[pos1 + i1] == anArray2[i2]) {
                ++i1;
                // advance to next position in arrays...
                if(++i2 >= len2) {
                    // complete pattern has matched
                    return pos1;
                }
            }
            else {
                // restart matching
                i1 = 0;
                i2 = 0;

                // let next test begin at pos1 + 1
                ++pos1;

                // no match possible beyond end1
                if(pos1 > end1) {
                    break;
                }
            }
        }
        // Reached when the range ends before a partial match completes, or when no start position
        // up to end1 is left.
        return -1;
    }
}
