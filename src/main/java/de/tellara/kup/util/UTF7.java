/*
 * Encodes Java chars into a 7-bit char form and decodes them back. In that form, 0x00-0x0f and
 * 0x20-0x7f stand for themselves, and every other char becomes one to three escape chars in
 * 0x10-0x1f, each carrying one high nibble, followed by a final char below 0x10 that carries the
 * lowest nibble. The getUTF7Len methods predict the encoded length so that toUTF7 can size its
 * builder, and appendUTF7 does the writing. For decoding, getCharsLen validates and counts,
 * toChars uses it to size the result and reject bad input early, and appendChars rebuilds each
 * char by shifting the escape nibbles together. println prints an encoded string in a readable
 * form.
 */
package de.tellara.kup.util;

public final class UTF7
{
    /**
     * Lower-case hex digits indexed by nibble value; used only by println.
     */
    private static final String hexChars = "0123456789abcdef";

    /**
     * Returns the number of chars appendUTF7 writes for c. These branches must match appendUTF7's,
     * since the result sizes builders. Examples: 0x41 gives 1, 0x1a gives 2, 0xe9 gives 2, 0x123
     * gives 3 and 0x20ac gives 4.
     */
    public static int getUTF7Len(char c)
    {
        if (c <= 0x0f) {
            return 1;
        }
        else if (c <= 0x1f) {
            return 2;
        }
        else if (c <= 0x7f) {
            return 1;
        }
        else if (c <= 0xff) {
            return 2;
        }
        else if (c <= 0xfff) {
            return 3;
        }
        return 4;
    }

    /**
     * Sums the per-char lengths; an empty string gives 0.
     */
    public static int getUTF7Len(final String s)
    {
        int count;
        int i, len;
        i = 0;
        len = s.length();
        if (len <= 0) {
            return 0;
        }
        count = 0;
        while(i < len) {
            count += getUTF7Len(s.charAt(i++));
        }
        return count;
    }

    /**
     * Same count as the String form, read through charAt.
     */
    public static int getUTF7Len(final StringBuilder sb)
    {
        int count;
        int i, len;
        i = 0;
        len = sb.length();
        if (len <= 0) {
            return 0;
        }
        count = 0;
        while(i < len) {
            count += getUTF7Len(sb.charAt(i++));
        }
        return count;
    }

    /**
     * Same count as the String form, for a StringBuffer.
     */
    public static int getUTF7Len(final StringBuffer sb)
    {
        int count;
        int i, len;
        i = 0;
        len = sb.length();
        if (len <= 0) {
            return 0;
        }
        count = 0;
        while(i < len) {
            count += getUTF7Len(sb.charAt(i++));
        }
        return count;
    }

    public static String toUTF7(char c)
    {
        StringBuilder sb = new StringBuilder(getUTF7Len(c));
        appendUTF7(sb, c); 
        return sb.toString();
    }

    public static String toUTF7(final String aString)
    {
        // Capacity is the exact encoded length, so the builder never has to grow.
        StringBuilder sb = new StringBuilder(getUTF7Len(aString));
        int i, len;
        len = aString.length();
        for(i = 0; i < len; i++) {
            appendUTF7(sb, aString.charAt(i));
        }
        return sb.toString();
    }

    // Chars 0x10-0x1f and above 0x7f are written as escape nibbles (0x10 | nibble)
    // followed by the last nibble as a char below 0x10.
    public static StringBuilder appendUTF7(StringBuilder aDestination, char aChar)
    {
        if (aChar <= 0x0f) {
            aDestination.append(aChar);
        }
        else if (aChar <= 0x1f) {
            // For 0x10-0x1f the high nibble is always 1, so the escape is 0x11. Example: 0x1a
            // becomes 0x11 followed by 0x0a.
            aDestination.append((char)0x11);
            aDestination.append((char)(aChar & 0x0f));
        }
        else if (aChar <= 0x7f) {
            aDestination.append(aChar);
        }
        else if (aChar <= 0xff) {
            // Example: 0xe9 becomes 0x1e (0x10 | 0xe) followed by 0x09.
            aDestination.append((char)(0x10 | ((aChar & 0xf0) >> 4)));
            aDestination.append((char)(aChar & 0x0f));
        }
        else if (aChar <= 0xfff) {
            // The leading nibble is never zero here because the char exceeds 0xff, so three chars
            // suffice. Example: 0x123 becomes 0x11, 0x12, 0x03.
            aDestination.append((char)(0x10 | ((aChar & 0xf00) >> 8)));
            aDestination.append((char)(0x10 | ((aChar & 0x0f0) >> 4)));
            aDestination.append((char)(aChar & 0x0f));
        }
        else {
            // Example: 0x20ac becomes 0x12, 0x10, 0x1a, 0x0c; a middle nibble of zero still takes
            // an escape char, 0x10.
            aDestination.append((char)(0x10 | ((aChar & 0xf000) >> 12)));
            aDestination.append((char)(0x10 | ((aChar & 0x0f00) >> 8)));
            aDestination.append((char)(0x10 | ((aChar & 0x00f0) >> 4)));
            aDestination.append((char)(aChar & 0x0f));
        }
        return aDestination;
    }
    
    /**
     * Returns aDestination so that calls can be chained.
     */
    public static StringBuilder appendUTF7(StringBuilder aDestination, String aString)
    {
        int i, len;
        len = aString.length();
        for(i = 0; i < len; i++) {
            appendUTF7(aDestination, aString.charAt(i));
        }
        return aDestination;
    }
    
    /**
     * Counts the chars the encoded string decodes to, or returns -1 for a char of 128 or more,
     * more than three escapes in a row, or escapes left at the end. Each non-escape char ends one
     * decoded char, so only those are counted. Example: 0x1e, 0x09, 0x41 counts 2.
     */
    public static int getCharsLen(String aUTF7String)
    {
        int i, c, end;
        int count, esccnt;
        end = aUTF7String.length();
        if (end <= 0) {
            return 0;
        }
        i = 0;
        count = 0;
        esccnt = 0;
        while(i < end) {
            c = (int)aUTF7String.charAt(i++);
            if (c >= 128) {
                return -1;
            } else if ((c & 0xf0) != 0x10) {
                esccnt = 0;
                count++;
            } else if (++esccnt > 3) {
                return -1;
            }
        }
        if (esccnt > 0) {
            return -1;
        }
        return count;
    }
    
    /**
     * Same rules as the String form, read from a StringBuilder.
     */
    public static int getCharsLen(StringBuilder aUTF7StringBuilder)
    {
        int i, c, end;
        int count, esccnt;
        end = aUTF7StringBuilder.length();
        if (end <= 0) {
            return 0;
        }
        i = 0;
        count = 0;
        esccnt = 0;
        while(i < end) {
            c = (int)aUTF7StringBuilder.charAt(i++);
            if (c >= 128) {
                return -1;
            } else if ((c & 0xf0) != 0x10) {
                esccnt = 0;
                count++;
            } else if (++esccnt > 3) {
                return -1;
            }
        }
        if (esccnt > 0) {
            return -1;
        }
        return count;
    }
    
    /**
     * Returns null when getCharsLen or appendChars rejects the input; otherwise the builder is
     * sized to the exact decoded length.
     */
    public static String toChars(String aUTF7String)
    {
        int len = getCharsLen(aUTF7String);
        if (len < 0) {
            return null;
        }
        StringBuilder chars = new StringBuilder(len);
        if (appendChars(chars, aUTF7String) == null) {
            return null;
        }
        return chars.toString();
    }
    
    /**
     * Same as the String form, for a StringBuilder source.
     */
    public static String toChars(StringBuilder aUTF7StringBuilder)
    {
        int len = getCharsLen(aUTF7StringBuilder);
        if (len < 0) {
            return null;
        }
        StringBuilder chars = new StringBuilder(len);
        if (appendChars(chars, aUTF7StringBuilder) == null) {
            return null;
        }
        return chars.toString();
    }
    
    /**
     * Rebuilds chars by shifting each escape nibble into destChar and completing the char with the
     * next char below 0x10. Returns null on invalid input, but chars decoded before the failure
     * stay appended to aDestination.
     */
    public static StringBuilder appendChars(StringBuilder aDestination, String aUTF7String)
    {
        int i, c, end;
        char destChar;
        int esccnt;
        end = aUTF7String.length();
        if (end <= 0) {
            return aDestination;
        }
        i = 0;
        esccnt = 0;
        destChar = 0;
        while(i < end) {
            int c1, c2;
            c = (int)aUTF7String.charAt(i++);
            if (c >= 128) {
                return null;
            }
            // c1 is the high nibble: 0 completes a char, 1 marks an escape, and 2 to 7 mean a
            // plain ASCII char.
            c1 = (c & 0xf0) >> 4;
            c2 = c & 0x00f;
            if (c1 == 0) {
                // With no pending escapes destChar is 0, so a char below 0x10 comes out unchanged.
                // Example: after 0x1e, a 0x09 here yields (0xe << 4) | 9 = 0xe9.
                aDestination.append((char)((destChar << 4) | c2));
                destChar = 0;
                esccnt = 0;
            }
            else {
                if (c1 == 1) {
                    if (++esccnt > 3) {
                        return null;
                    }
                    destChar = (char)((destChar << 4) | c2);
                } else {
                    // A plain char in 0x20-0x7f cannot end an escape sequence, so one that follows
                    // pending escapes is rejected.
                    if (esccnt > 0) {
                        return null;
                    }
                    aDestination.append((char)c);
                }
            }
        }
        // Escapes with no final char mean the input is truncated.
        if (esccnt > 0) {
        	return null;
        }
        return aDestination;
    }

    /**
     * Same decoding as the String form, read from a StringBuilder.
     */
    public static StringBuilder appendChars(StringBuilder aDestination, StringBuilder aUTF7StringBuilder)
    {
        int i, c, end;
        char destChar;
        int esccnt;
        end = aUTF7StringBuilder.length();
        if (end <= 0) {
            return aDestination;
        }
        i = 0;
        esccnt = 0;
        destChar = 0;
        while(i < end) {
            int c1, c2;
            c = (int)aUTF7StringBuilder.charAt(i++);
            if (c >= 128) {
                return null;
            }
            c1 = (c & 0xf0) >> 4;
            c2 = c & 0x00f;
            if (c1 == 0) {
                aDestination.append((char)((destChar << 4) | c2));
                destChar = 0;
                esccnt = 0;
            }
            else {
                if (c1 == 1) {
                    if (++esccnt > 3) {
                        return null;
                    }
                    destChar = (char)((destChar << 4) | c2);
                } else {
                    if (esccnt > 0) {
                        return null;
                    }
                    aDestination.append((char)c);
                }
            }
        }
        if (esccnt > 0) {
            return null;
        }
        return aDestination;
    }
    
    /**
     * Prints control chars below 32 as \xNN, printable ASCII as itself and anything from 127 up as
     * '?', so escape sequences become visible. Example: 0x1e, 0x09, 0x41 prints \x1e\x09A. For c
     * below 32, c >> 4 is 0 or 1, so the hexChars index stays in range.
     */
    public static void println(String aUTF7String)
    {
        final StringBuilder sb = new StringBuilder();
        char c;
        int i, len;
        len = aUTF7String.length();
        for(i = 0; i < len; i++) {
            c = aUTF7String.charAt(i);
            if (c < 32) {
                sb.append("\\x").append(hexChars.charAt((c >> 4))).append(hexChars.charAt((c & 0xf)));
            } else if (c < 127) {
                sb.append(c);
            } else {
                sb.append('?');
            }
        }
        System.out.println(sb.toString());
    }
}
