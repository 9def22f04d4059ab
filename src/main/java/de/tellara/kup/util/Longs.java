/*
 * Static helpers for long arrays: region equality, first-occurrence search for a value or a
 * sub-array, and a peekable iterator. Out-of-range regions make the comparison and search methods
 * return false or -1 where the shown checks catch them, rather than throwing.
 */
package de.tellara.kup.util;

import java.util.NoSuchElementException;

public final class Longs {
    public static final long[] EMPTY_ARRAY = new long[0];

    /**
     * Iterator over long arrays.<br>
     * In contrast to conventional java iterators this Iterator also provides a method {@link #peekNext()} whichs allowes
     * you to view the next value without increasing the internal index.
     * 
     */
    public static final class Iterator {
    	private final long[] buf;
    	/**
    	 * Starts at 0 and is advanced only by next, never by peekNext.
    	 */
    	private int index;
    	
        public Iterator(long[] anArray){
        	// Holds the caller's array reference, so later changes to the array are seen by the
        	// iterator. A null array behaves as empty: hasNext is false and next throws.
        	buf = anArray;
        }
        
        public boolean hasNext(){
	        if(buf == null || index >= buf.length) return false;
	        return true;
        }
    	
        public long next(){
	        if(buf == null || index >= buf.length) throw new NoSuchElementException();
	        return buf[index++];
        }

        public long peekNext(){
	        // Uses the same bounds check as next but leaves index unchanged, so repeated peeks
	        // return the same value.
	        if(buf == null || index >= buf.length) throw new NoSuchElementException();
	        return buf[index];
        }
    }

    public static boolean equals(long[] anArray1, int anOffset1, long[] anArray2){
    	// Compares all of anArray2 with anArray1 starting at anOffset1.
    	return equals(anArray1, anOffset1, anArray2, 0, anArray2.length);
    }

    public static boolean equals(long[] anArray1, int anOffset1, long[] anArray2, int anOffset2, int aLength){
    	// An overlong region in either array yields false instead of an
    	// ArrayIndexOutOfBoundsException. Negative offsets are not checked here.
    	if(anArray1.length < anOffset1 + aLength) return false;
    	if(anArray2.length < anOffset2 + aLength) return false;
    	for(int i = 0; i < aLength; ++i){
    		if(anArray1[anOffset1 + i] != anArray2[anOffset2 + i]) return false;
    	}
	    return true;
    }
    
    /**
    * Sucht das erste Vorkommen von aLong in anArray1 im Bereich ab anOffset1 mit der Laenge aLength1.
    * 
    * @return Position des Treffers oder -1, wenn es keinen Treffer gibt.
    */
    public static int indexOf(long[] anArray1, int anOffset1, int aLength1, long aLong){
    	// Wraps the single value as a one-element pattern and reuses the sub-array search.
    	return indexOf(anArray1, anOffset1, aLength1, new long[]{aLong});
    }
    
    public static int indexOf(long[] anArray1, int anOffset1, int aLength1, long[] anArray2){
    	int len2 = anArray2.length;

    	// Clamps the search length to the array end. For example, an array of 5 with offset 3 and
    	// length 10 searches only 2 elements, and an offset at or past the end returns -1.
    	if(anOffset1 + aLength1 > anArray1.length){
    			aLength1 = anArray1.length - anOffset1;
    			if(aLength1 <= 0) return -1;
	    }

    	if(len2 > aLength1) return -1;

    	final int end = anOffset1 + aLength1;
    	// end1 is the last start position at which the whole pattern still fits in the region.
    	final int end1 = end - len2;
    	
        int pos1 = anOffset1;
		int idx1 = 0;
		int idx2 = 0;
        while(pos1 + idx1 < end){
        	// Naive search: on a mismatch, the match restarts one position after the current
        	// start. Searching [2,3] in [1,2,3] fails at pos1=0, moves to pos1=1, matches 2 and
        	// then 3, and returns 1 once idx2 reaches 2.
        	if(anArray1[pos1 + idx1] != anArray2[idx2]){
        		idx1 = 0;
        		idx2 = 0;
                if(++pos1 > end1) return -1;
        		continue;
        	}
        	++idx1;
        	if(++idx2 >= len2) return pos1;
        }
        return -1;
    }

}
