/*
 * Static helpers for comparing chars: null-tolerant equality of Character objects,
 * case-insensitive comparison, content equality of a String and a char array, and hex digit
 * values. equalsIgnoreCase relies on compareIgnoreCase, and the equals overload that takes the
 * char array first only swaps its arguments into the String-first one.
 */
package de.tellara.kup.util;

/**
 * Some utilities to deal with chars 
 *
 * 
 */
public final class Characters {

    /**
     * utility shared to avoid temporary re-creations 
     */
    public final static boolean[] EMPTY_ARRAY = new boolean[0];
    
    /**
     * Checks two character objects for equality
     *
     * @param aCharacter1 character to compare to <var>aCharacter2</var>
     * @param aCharacter2 character to compare to <var>aCharacter1</var>
     * @return true, if both ar equal or both are null
     */
    public static boolean equals(Character aCharacter1, Character aCharacter2) {
    	// The identity test covers both arguments being null and both being the same object; after
    	// it, a single null means unequal.
    	if (aCharacter1 == aCharacter2) return true;
    	if (aCharacter1 == null || aCharacter2 == null) return false;
    	if (aCharacter1.charValue() == aCharacter2.charValue()) return true;
    	return false;
    }

    /**
     * Checks two character objects for equality
     *
     * @param aCharacter1 character to compare to <var>aCharacter2</var>
     * @param aCharacter2 character to compare to <var>aCharacter1</var>
     * @return true, if both ar equal or both are null ignoring differences 
     * in case
     */
    public static boolean equalsIgnoreCase(Character aCharacter1, 
                                           Character aCharacter2) {
    	if (aCharacter1 == aCharacter2) return true;
    	if (aCharacter1 == null || aCharacter2 == null) return false;
    	if (compareIgnoreCase(aCharacter1.charValue(), 
    	                      aCharacter2.charValue()) == 0) {
    		return true;
    	}
    	return false;
    }

    /**
     * Compares two chars ignoring differences in case
     *
     * @param c1 character to compare to <var>c2</var>
     * @param c2 character to compare to <var>c1</var>
     * @return 0, if both ar equal 
     * ignoring differences in case; -1 if <var>c1</var> is less than
     * <var>c2</var>; 1 if <var>c1</var> is greater than <var>c2</var>
     */
    public static int compareIgnoreCase(char c1, char c2) {
        // Both case directions are tried because some characters match only when upper-cased or
        // only when lower-cased. The order comes from the lower-case forms: 'a' against 'B'
        // compares 'a' with 'b' and gives -1, although 'a' is above 'B' as a plain char.
        if (c1 == c2) return 0;
        
        char x1 = Character.toUpperCase(c1);
        char x2 = Character.toUpperCase(c2);
        if (x1 == x2) return 0;

        x1 = Character.toLowerCase(c1);
        x2 = Character.toLowerCase(c2);
        if (x1 == x2) return 0;
        
        // Only -1, 0 or 1 are returned, never a char difference.
        return (x1 < x2) ? -1 : 1;
    }

    /**
     * Tests a character array to a string for equality
     *
     * @param aCharArray1 character array to test for equality with 
     * <var>aString2</var>
     * @param aString2 text to compare with <var>aCharArray1</var>
     * @return true if both are logically equals
     */
    public static boolean equals(char[] aCharArray1, String aString2) {
        return equals(aString2, aCharArray1);
    }

    /**
     * Tests a text to a character array for equality
     *
     * @param aString1 text to test for equality with <var>aCharArray2</var>
     * @param aCharArray2 character array to compare with <var>aString1</var>
     * @return true if both are logically equals
     */
    public static boolean equals(String aString1, char[] aCharArray2) {
        // A null string equals only a null array. Lengths are compared first, so the loop can
        // index both by the same position.
        if (aString1 == null) return aCharArray2 == null;
        if (aCharArray2 == null) return false;
        
        int len1 = aString1.length();
        int len2 = aCharArray2.length;
        if (len1 != len2) return false;

        for (int i=0; i<len1; i++) {
            char c1 = aString1.charAt(i);
            char c2 = aCharArray2[i];
            if (c1 != c2) return false;
        }
        return true;        
    }
        
    /**
     * Tests a given char for belonging to the range '0' through 'f' or
     * 'F'
     *
     * @param aChar a char to check
     * @return the value of aChar if it's a hex char or -1 else
     */
    public static int toHexValue(char aChar) {

        // Ranges are tested in ascending char order, so each '<' test rejects the gap before the
        // next range. 'c' passes the first five tests and returns 10 + 2 = 12; 'G' is above 'F'
        // but below 'a', so it gives -1.
        if (aChar < '0') return -1;
        if (aChar <= '9') return aChar-'0';

        if (aChar < 'A') return -1;
        if (aChar <= 'F') return 10 + aChar-'A';

        if (aChar < 'a') return -1;
        if (aChar <= 'f') return 10 + aChar-'a';

        return -1;
    }
    
}
