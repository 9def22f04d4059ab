/*
 * Converts between Java chars and UTF-8 bytes one 16-bit char at a time, so each char takes one,
 * two or three bytes, and a surrogate pair is written as two three-byte sequences. Encoding
 * follows a size-then-copy pattern: getUTF8Len computes the exact byte count, toUTF8 allocates an
 * array of that size, and copyUTF8 fills it, returning how many bytes it wrote so that callers can
 * advance their offset. Decoding mirrors this: getCharsLen validates a byte range and counts its
 * chars, and getChars or toString allocate from that count before copyChars or appendChars
 * convert. Char 0 is encoded as two bytes, so encoded output never contains a zero byte.
 */
package de.tellara.kup.util;

import java.util.Arrays;

public final class UTF8
{
    /**
     * Char 0 falls through to 2, matching the two-byte form copyUTF8 writes for it. 0x0080-0x07ff
     * gives 2, and everything above 0x07ff gives 3.
     */
    public static int getUTF8Len(char aChar)
    {
        if ((aChar >= 0x0001) && (aChar <= 0x007f)) {
            return 1;
        }
        if (aChar > 0x07ff) {
            return 3;
        }
        return 2;
    }
    
    /**
     * Sums the lengths of buf[off] through buf[off+len-1]; a len of zero or less gives 0.
     */
    public static int getUTF8Len(char[] buf, int off, int len)
    {
        int count = 0;
        if (len <= 0) { return 0; }
        for (int i=off, end=off+len; i < end; i++) {
            count += getUTF8Len(buf[i]);
        }
        return count;
    }
    
    /**
     * Sums the per-char lengths; an empty string gives 0.
     */
    public static int getUTF8Len(String s)
    {
        int i = 0;
        int len = s.length();
        int count = 0;
        if (len <= 0) { return 0; }
        while (i < len) {
            count += getUTF8Len(s.charAt(i++));
        }
        return count;
    }
    
    /**
     * Same count as the String form, for a StringBuilder.
     */
    public static int getUTF8Len(StringBuilder s)
    {
        int i = 0;
        int len = s.length();
        int count = 0;
        if (len <= 0) { return 0; }
        while (i < len) {
            count += getUTF8Len(s.charAt(i++));
        }
        return count;
    }
    
    /**
     * Same count as the String form, for a StringBuffer.
     */
    public static int getUTF8Len(StringBuffer s)
    {
        int i = 0;
        int len = s.length();
        int count = 0;
        if (len <= 0) { return 0; }
        while (i < len) {
            count += getUTF8Len(s.charAt(i++));
        }
        return count;
    }
    
    public static byte[] toUTF8(char c)
    {
        // The array is sized with getUTF8Len, so copyUTF8 fills it exactly.
        byte[] utf8buf = new byte[getUTF8Len(c)];
        copyUTF8(c, utf8buf, 0);
        return utf8buf;
    }
    
    public static byte[] toUTF8(char[] buf, int off, int len)
    {
        byte[] utf8buf = new byte[getUTF8Len(buf, off, len)];
        copyUTF8(buf, off, len, utf8buf, 0);
        return utf8buf;
    }
    
    public static byte[] toUTF8(final String s)
    {
        byte[] utf8buf = new byte[getUTF8Len(s)];
        copyUTF8(s, utf8buf, 0);
        return utf8buf;
    }
    
    public static byte[] toUTF8(final StringBuilder s)
    {
        byte[] utf8buf = new byte[getUTF8Len(s)];
        copyUTF8(s, utf8buf, 0);
        return utf8buf;
    }
    
    public static byte[] toUTF8(final StringBuffer s)
    {
        byte[] utf8buf = new byte[getUTF8Len(s)];
        copyUTF8(s, utf8buf, 0);
        return utf8buf;
    }
    
    /**
     * Writes aChar at dest[destOffset] and returns the byte count, which always equals
     * getUTF8Len(aChar). dest must have that many bytes free from destOffset, or the array access
     * throws.
     */
    public static int copyUTF8(char aChar, byte[] dest, int destOffset)
    {
        if ((aChar >= 0x0001) && (aChar <= 0x007f)) {
            dest[destOffset] = (byte)aChar;
            return 1;
        }
        if (aChar > 0x07ff) {
            // Three bytes carry 4+6+6 bits. Example: 0x20ac gives 0xe2, 0x82, 0xac.
            dest[destOffset] = (byte)(0xe0 | (((int)aChar >> 12) & 0x0f));
            dest[destOffset + 1] = (byte)(0x80 | (((int)aChar >> 6) & 0x3f));
            dest[destOffset + 2] = (byte)(0x80 | (((int)aChar >> 0) & 0x3f));
            return 3;
        }
        // Two bytes carry 5+6 bits. Example: 0xe9 gives 0xc3, 0xa9, and char 0 gives 0xc0, 0x80.
        dest[destOffset] = (byte)(0xc0 | (((int)aChar >> 6) & 0x1f));
        dest[destOffset + 1] = (byte)(0x80 | (((int)aChar >> 0) & 0x3f));
        return 2;
    }

    public static int copyUTF8(char[] src, int srcOffset, int srcLen,  byte[] dest, int destOffset)
    {
        int count = 0;
        if (srcLen <= 0) { return 0; }
        for (int i=srcOffset, end=srcOffset+srcLen; i < end; i++) {
            // destOffset+count points just past the bytes written so far.
            count += copyUTF8(src[i], dest, destOffset+count);
        }
        return count;
    }
    
    public static int copyUTF8(final String s, byte[] dest, int destOffset)
    {
        int i = 0;
        int len = s.length();
        int count = 0;
        if (len <= 0) { return 0; }
        while (i < len) {
            // Same advance as the array form: each char is written right after the previous one.
            count += copyUTF8(s.charAt(i++), dest, destOffset+count);
        }
        return count;
    }
    
    public static int copyUTF8(final StringBuilder s, byte[] dest, int destOffset)
    {
        int i = 0;
        int len = s.length();
        int count = 0;
        if (len <= 0) { return 0; }
        while (i < len) {
            count += copyUTF8(s.charAt(i++), dest, destOffset+count);
        }
        return count;
    }
    
    public static int copyUTF8(final StringBuffer s, byte[] dest, int destOffset)
    {
        int i = 0;
        int len = s.length();
        int count = 0;
        if (len <= 0) { return 0; }
        while (i < len) {
            count += copyUTF8(s.charAt(i++), dest, destOffset+count);
        }
        return count;
    }
    

    // Returns -1 for a truncated sequence, -2 for a malformed byte.
    public static int getCharsLen(byte[] buf, int off, int len)
    {
        int i, c, c2, c3, end;
        int count;
        if (len <= 0) { return 0; }
        count = 0;
        i = off;
        end = off+len;
        while(i < end) {
            // Masking with 0xff undoes sign extension, so c is 0-255 and c >> 4 selects the kind
            // of lead byte.
            c = (int)(buf[i++] & 0x00ff);
            count++;
            switch(c >> 4) {
            // 0x00-0x7f is a complete single-byte char.
            case 0: case 1: case 2: case 3: case 4: case 5: case 6: case 7:
                break;
            // 0xc0-0xdf starts a two-byte sequence whose second byte must have the form 10xxxxxx.
            case 12: case 13:
                if (i >= end) {
                    return -1;
                }
                c2 = (int)(buf[i++] & 0x00ff);
                if ((c2 & 0xC0) != 0x80) {
                    return -2;
                }
                break;
            // 0xe0-0xef needs two more bytes; i + 2 > end means fewer remain, so the input counts
            // as truncated.
            case 14:
                if (i + 2 > end) {
                    return -1;
                }
                c2 = (int)(buf[i++] & 0x00ff);
                c3 = (int)(buf[i++] & 0x00ff);
                if (((c2 & 0xC0) != 0x80) || ((c3 & 0xC0) != 0x80)) {
                    return -2;
                }
                break;
            // Continuation bytes 0x80-0xbf in lead position, and 0xf0-0xff, are reported as
            // malformed.
            default:
                return -2;
            }
        }
        return count;
    }
    
    /**
     * Decodes src into dest starting at destOffset and returns the number of chars written, with
     * the same -1 and -2 codes as getCharsLen. Chars written before an error stay in dest. A zero
     * byte is skipped and not counted.
     */
    public static int copyChars(byte[] src, int srcOffset, int srcLen, char[] dest, int destOffset)
    {
        int i, c, c2, c3, end;
        int count;
        if (srcLen <= 0) { return 0; }
        count = 0;
        i = srcOffset;
        end = srcOffset + srcLen;
        while(i < end) {
            c = (int)(src[i++] & 0x00ff);
            if (c == 0) {
                continue;
            }
            count++;
            switch(c >> 4) {
            case 0: case 1: case 2: case 3: case 4: case 5: case 6: case 7:
                dest[destOffset++] = (char)c;
                break;
            case 12: case 13:
                if (i >= end) {
                    return -1;
                }
                c2 = (int)(src[i++] & 0x00ff);
                if ((c2 & 0xC0) != 0x80) {
                    return -2;
                }
                // Example: 0xc3, 0xa9 gives (0x03 << 6) | 0x29 = 0xe9.
                dest[destOffset++] = (char)(((c & 0x1f)<<6) | ((c2 & 0x3f)<<0));
                break;
            case 14:
                if (i + 2 > end) {
                    return -1;
                }
                c2 = (int)(src[i++] & 0x00ff);
                c3 = (int)(src[i++] & 0x00ff);
                if (((c2 & 0xC0) != 0x80) || ((c3 & 0xC0) != 0x80)) {
                    return -2;
                }
                // Example: 0xe2, 0x82, 0xac gives (2 << 12) | (2 << 6) | 0x2c = 0x20ac.
                dest[destOffset++] = (char)(((c & 0x0f)<<12) | ((c2 & 0x3f)<<6) | ((c3 & 0x3f)<<0));
                break;
            default:
                return -2;
            }
        }
        return count;
    }

    /**
     * Appends the decoded chars to dest. On any truncated or malformed sequence it cuts dest back
     * to its length on entry and returns null, so a failure leaves dest as it was. Zero bytes are
     * appended as char 0.
     */
    public static StringBuilder appendChars(byte[] src, int srcOffset, int srcLen,  StringBuilder dest)
    {
        int i, c, c2, c3, end;
        int origdestlen;
        if (srcLen <= 0) { return dest; }
        // Saved length, used to undo partial appends on failure.
        origdestlen = dest.length();
        i = srcOffset;
        end = srcOffset + srcLen;
        while(i < end) {
            c = (int)(src[i++] & 0x00ff);
            switch(c >> 4) {
            case 0: case 1: case 2: case 3: case 4: case 5: case 6: case 7:
                dest.append((char)c);
                break;
            case 12: case 13:
                if (i >= end) {
                    dest.setLength(origdestlen);
                    return null;
                }
                c2 = (int)(src[i++] & 0x00ff);
                if ((c2 & 0xC0) != 0x80) {
                    dest.setLength(origdestlen);
                    return null;
                }
                dest.append((char)(((c & 0x1f)<<6) | ((c2 & 0x3f)<<0)));
                break;
            case 14:
                if (i + 2 > end) {
                    dest.setLength(origdestlen);
                    return null;
                }
                c2 = (int)(src[i++] & 0x00ff);
                c3 = (int)(src[i++] & 0x00ff);
                if (((c2 & 0xC0) != 0x80) || ((c3 & 0xC0) != 0x80)) {
                    dest.setLength(origdestlen);
                    return null;
                }
                dest.append((char)(((c & 0x0f)<<12) | ((c2 & 0x3f)<<6) | ((c3 & 0x3f)<<0)));
                break;
            default:
                dest.setLength(origdestlen);
                return null;
            }
        }
        return dest;
    }
    
    /**
     * Same as the StringBuilder form, except that zero bytes are skipped.
     */
    public static StringBuffer appendChars(byte[] src, int srcOffset, int srcLen,  StringBuffer dest)
    {
        int i, c, c2, c3, end;
        int origdestlen;
        if (srcLen <= 0) { return dest; }
        origdestlen = dest.length();
        i = srcOffset;
        end = srcOffset + srcLen;
        while(i < end) {
            c = (int)(src[i++] & 0x00ff);
            if (c == 0) {
                continue;
            }
            switch(c >> 4) {
            case 0: case 1: case 2: case 3: case 4: case 5: case 6: case 7:
                dest.append((char)c);
                break;
            case 12: case 13:
                if (i >= end) {
                    dest.setLength(origdestlen);
                    return null;
                }
                c2 = (int)(src[i++] & 0x00ff);
                if ((c2 & 0xC0) != 0x80) {
                    dest.setLength(origdestlen);
                    return null;
                }
                dest.append((char)(((c & 0x1f)<<6) | ((c2 & 0x3f)<<0)));
                break;
            case 14:
                if (i + 2 > end) {
                    dest.setLength(origdestlen);
                    return null;
                }
                c2 = (int)(src[i++] & 0x00ff);
                c3 = (int)(src[i++] & 0x00ff);
                if (((c2 & 0xC0) != 0x80) || ((c3 & 0xC0) != 0x80)) {
                    dest.setLength(origdestlen);
                    return null;
                }
                dest.append((char)(((c & 0x0f)<<12) | ((c2 & 0x3f)<<6) | ((c3 & 0x3f)<<0)));
                break;
            default:
                dest.setLength(origdestlen);
                return null;
            }
        }
        return dest;
    }
    
    public static char[] getChars(byte[] buf, int off, int len)
    {
        // Validates the whole range before allocating, so an invalid range returns null without an
        // array being created.
        final int destlen = getCharsLen(buf, off, len);
        if (destlen < 0) {
            return null;
        }
        char[] dest = new char[destlen];
        final int copied = copyChars(buf, off, len, dest, 0);
        if (copied < 0) {
            return null;
        }
        if (copied < destlen) {
            dest = Arrays.copyOf(dest, copied);
        }
        return dest;
    }
    
    public static String toString(byte[] buf, int off, int len)
    {
        // getCharsLen returns 0 only for a range of zero or negative length, which gives an empty
        // string here; invalid input gives null.
        final int destlen = getCharsLen(buf, off, len);
        if (destlen < 0) {
        	return null;
        } else if (destlen == 0) {
        	return "";
        }
        StringBuilder dest = new StringBuilder(destlen);
        if (appendChars(buf, off, len, dest) == null) {
            return null;
        }
        return dest.toString();
    }
    
    public static String toString(final byte[] buf)
    {
        // A null array gives null instead of an exception; otherwise the whole array is decoded.
        if (buf == null) {
            return null;
        }
        return toString(buf, 0, buf.length);
    }
}
