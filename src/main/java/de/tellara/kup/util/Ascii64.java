/*
 * Encodes a string into a 64-symbol alphabet and decodes it back. encode passes the input through
 * Cgi.encode and masks each char to 7 bits. It then packs every 6 chars (42 bits) into 7 six-bit
 * symbols and hands each one to MyToAscii64Buffer, which maps it to ascii64Chars and can insert
 * spaces. decode uses MyFromAscii64Iterator to turn the text into symbol values, dropping chars
 * outside the alphabet, unpacks 7 symbols into 6 chars, and returns the result of Cgi.decodePart.
 * The encoder string and the decoder's char ranges must give the same index for each char.
 */
package de.tellara.kup.util;

/**
 * Utility class for en/decoding strings to/from a restricted ASCII-7-character
 * set. A maximum of 64 characters is still a lot less than 128 but somewhat more
 * than the Base64 character set. It consists of following characters:
 * <ul>
 * <li> A-Z (26 characters)
 * <li> a-z (26 characters)
 * <li> 0-9 (10 characters)
 * <li> * and / (2 characters)
 * </ul>
 *
 * NON of these characters must be escaped in an URL. They can be used safely
 * for field names in HTML forms and for cookie values.
 *
 */

public class Ascii64
{
    /**
     * A symbol's value 0..63 is its position in this string; the iterator's ranges map back to the
     * same values, e.g. '0' to 52, '*' to 62 and '/' to 63.
     */
    private static final String ascii64Chars =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789*/";
    private static final char finalizeChar = '-';


    public static String encode(String aString)
    {
        return encode(aString, 0);
    }


    /**
     * A breakLen above 0 puts a space after every breakLen symbols; 0 or less gives one unbroken
     * string. The loop limit length-5 runs the loop only while at least 6 chars remain, so for
     * length 13 it runs at act 0 and 6 and leaves 1 char for the switch.
     */
    public static String encode(String aString, int breakLen)
    {
        aString = Cgi.encode(aString);

        MyToAscii64Buffer buf = new MyToAscii64Buffer(breakLen);
        int b0, b1, b2, b3, b4, b5;

        // every 6 characters of 7 bit are packed into 7 output characters of 6 bit
        int act = 0;
        for(int len = aString.length()-5; act < len; ) {
            b0 = aString.charAt(act++) & 0b01111111;
            b1 = aString.charAt(act++) & 0b01111111;
            b2 = aString.charAt(act++) & 0b01111111;
            b3 = aString.charAt(act++) & 0b01111111;
            b4 = aString.charAt(act++) & 0b01111111;
            b5 = aString.charAt(act++) & 0b01111111;
            // Each symbol takes the next 6 bits of the 42-bit group: b0>>1 is b0's top 6 bits,
            // then b0's last bit joins b1's top 5, and so on down to b5's low 6 bits; append drops
            // everything above bit 5.
            buf.append(b0 >> 1);
            buf.append((b0 << 5) | (b1 >> 2));
            buf.append((b1 << 4) | (b2 >> 3));
            buf.append((b2 << 3) | (b3 >> 4));
            buf.append((b3 << 2) | (b4 >> 5));
            buf.append((b4 << 1) | (b5 >> 6));
            buf.append(b5);
        }
        // remaining characters
        switch(aString.length() - act) {
        case 1:
            b0 = aString.charAt(act++) & 0b01111111;
            buf.append(b0 >> 1);
            buf.append(b0 << 5);
            buf.finalize(5);
            break;
        case 2:
            b0 = aString.charAt(act++) & 0b01111111;
            b1 = aString.charAt(act++) & 0b01111111;
            buf.append(b0 >> 1);
            buf.append((b0 << 5) | (b1 >> 2));
            buf.append(b1 << 4);
            buf.finalize(4);
            break;
        case 3:
            b0 = aString.charAt(act++) & 0b01111111;
            b1 = aString.charAt(act++) & 0b01111111;
            b2 = aString.charAt(act++) & 0b01111111;
            buf.append(b0 >> 1);
            buf.append((b0 << 5) | (b1 >> 2));
            buf.append((b1 << 4) | (b2 >> 3));
            buf.append(b2 << 3);
            buf.finalize(3);
            break;
        case 4:
            b0 = aString.charAt(act++) & 0b01111111;
            b1 = aString.charAt(act++) & 0b01111111;
            b2 = aString.charAt(act++) & 0b01111111;
            b3 = aString.charAt(act++) & 0b01111111;
            buf.append(b0 >> 1);
            buf.append((b0 << 5) | (b1 >> 2));
            buf.append((b1 << 4) | (b2 >> 3));
            buf.append((b2 << 3) | (b3 >> 4));
            buf.append(b3 << 2);
            buf.finalize(2);
            break;
        case 5:
            b0 = aString.charAt(act++) & 0b01111111;
            b1 = aString.charAt(act++) & 0b01111111;
            b2 = aString.charAt(act++) & 0b01111111;
            b3 = aString.charAt(act++) & 0b01111111;
            b4 = aString.charAt(act++) & 0b01111111;
            buf.append(b0 >> 1);
            buf.append((b0 << 5) | (b1 >> 2));
            buf.append((b1 << 4) | (b2 >> 3));
            buf.append((b2 << 3) | (b3 >> 4));
            buf.append((b3 << 2) | (b4 >> 5));
            buf.append(b4 << 1);
            buf.finalize(1);
            break;
        // A length that is a multiple of 6 leaves nothing here, so no extra symbol is written.
        default:
        }

        return buf.toString();
    }


    public static String decode(String anAscii64String)
    {
        // Each input character carries 6 bit; every 7 input characters
        // yield 6 ASCII-7 characters.
        StringBuilder sb = new StringBuilder(anAscii64String.length() * 2);
        MyFromAscii64Iterator ci = new MyFromAscii64Iterator(anAscii64String);

        byte i0, i1, i2, i3, i4, i5, i6;

        // Full groups are read only while at least 7 symbols remain. Each char is rebuilt from 7
        // bits split over two neighbouring symbols, e.g. the first from all 6 bits of i0 plus the
        // top bit of i1, and the mask keeps 7 bits.
        while(ci.has7Next()) {
            i0 = ci.next();
            i1 = ci.next();
            i2 = ci.next();
            i3 = ci.next();
            i4 = ci.next();
            i5 = ci.next();
            i6 = ci.next();
            sb.append((char) (((i0 << 1) | (i1 >> 5)) & 0b01111111));
            sb.append((char) (((i1 << 2) | (i2 >> 4)) & 0b01111111));
            sb.append((char) (((i2 << 3) | (i3 >> 3)) & 0b01111111));
            sb.append((char) (((i3 << 4) | (i4 >> 2)) & 0b01111111));
            sb.append((char) (((i4 << 5) | (i5 >> 1)) & 0b01111111));
            sb.append((char) (((i5 << 6) |  i6      ) & 0b01111111));
        }

        // A tail of k symbols (2..6) yields k-1 chars, mirroring the encoder's n+1 symbols for n
        // chars. A single leftover symbol cannot hold a whole char, so it is rejected. The zero
        // fill bits of the last symbol fall away in the shifts.
        if(ci.hasNext()) {
            i0 = ci.next();
            if(!ci.hasNext()) {
                throw new IllegalArgumentException("invalid input string");
            }
            i1 = ci.next();
            sb.append((char) (((i0 << 1) | (i1 >> 5)) & 0b01111111));

            if(ci.hasNext()) {
                i2 = ci.next();
                sb.append((char) (((i1 << 2) | (i2 >> 4)) & 0b01111111));

                if(ci.hasNext()) {
                    i3 = ci.next();
                    sb.append((char) (((i2 << 3) | (i3 >> 3)) & 0b01111111));

                    if(ci.hasNext()) {
                        i4 = ci.next();
                        sb.append((char) (((i3 << 4) | (i4 >> 2)) & 0b01111111));

                        if(ci.hasNext()) {
                            i5 = ci.next();
                            sb.append((char) (((i4 << 5) | (i5 >> 1)) & 0b01111111));
                        }
                    }
                }
            }
        }
        String s = sb.toString();
        // The unpacked text goes through Cgi.decodePart, the counterpart of the Cgi.encode call at
        // the start of encode.
        return Cgi.decodePart(s);
    }


    /**
     * Collects output symbols. actCnt counts symbols since the last space and is reset after each
     * one, so breakLen 4 gives groups of four symbols, each followed by a space, including the
     * last group when it is full.
     */
    private static class MyToAscii64Buffer
    {
             private int breakLen;
             private int actCnt;
             private StringBuffer buf;


             MyToAscii64Buffer(int breakLen)
    {
        this.breakLen = breakLen;
        actCnt = 0;
        buf = new StringBuffer();
    }


     void append(int i)
    {
        buf.append(ascii64Chars.charAt(i & 0b00111111));
        if(breakLen > 0  &&  ++actCnt >= breakLen) {
            buf.append(' ');
            actCnt = 0;
        }
    }


     /**
      * Writes nothing, so the encoded output has no padding; decode works out the tail from the
      * symbol count alone.
      */
     void finalize(int i)
    {
    }


     public String toString()
    {
        return buf.toString();
    }
    }


    /**
     * Filters the input into symbol values once, in the constructor. buf may be filled only in
     * part: len marks its valid length and act is the read position.
     */
    private static class MyFromAscii64Iterator
    {
             private byte[] buf;
             private int len;
             private int act;


             MyFromAscii64Iterator(String s)
    {
        int slen = s.length();
        buf = new byte[slen];
        len = 0;

        for(int i = 0; i < slen; i++) {
            char c = s.charAt(i);
            // Chars outside the alphabet, such as the spaces added by breakLen, match no branch
            // and are skipped without error.
            if(c >= '0') {
                if(c <= '9') {
                    buf[len++] = (byte) (52 + (c - '0'));
                }
                else if(c >= 'A') {
                    if(c <= 'Z') {
                        buf[len++] = (byte) (c - 'A');
                    }
                    else if(c >= 'a' && c <= 'z') {
                        buf[len++] = (byte) (26 + (c - 'a'));
                    }
                }
            }
            else if(c == '/') {
                buf[len++] = 63;
            }
            else if(c == '*') {
                buf[len++] = 62;
            }
        }
        act = 0;
    }


     boolean hasNext()
    {
        if(act < len) {
            return true;
        }
        else {
            return false;
        }
    }


     /**
      * True when positions act through act+6 are all valid, i.e. at least 7 symbols remain.
      */
     boolean has7Next()
    {
        if(act + 6 < len) {
            return true;
        }
        else {
            return false;
        }
    }


     /**
      * Does not compare act with len; callers test hasNext or has7Next first.
      */
     byte next()
    {
        return buf[act++];
    }
    }



    /**
     * Round-trips a sample string and prints whether decode(encode(s)) equals the input.
     */
    public static void main(String[] args)
    {
        String source = "abcdef+#&äöüγ†";
        String s = encode(source);
        System.out.println(source);
        System.out.println(s);
        String s2 = decode(s);
        System.out.println(source.equals(s2) + "<" +  s2 + ">");
    }
}
