/*
 * Converts byte arrays to Base64 text and back. byteArrayToBase64 packs every 3 bytes into 4
 * six-bit symbols through MyToBase64Buffer, which maps them to base64Chars, can break the output
 * with spaces and pads a short final group with '='. base64ToByteArray lets MyFromBase64Iterator
 * filter the text to symbol values, ignoring padding, spaces and any other char outside the
 * alphabet. It then unpacks 4 symbols into 3 bytes, and a 2- or 3-symbol tail into 1 or 2 bytes.
 */
package de.tellara.kup.util;

import java.io.ByteArrayOutputStream;

/**
 * Utility class for en/decoding byte arrays to/from strings.
 * Characters: A-Z, a-z, 0-9, +, /
 */


public class Base64
{
    private static final String base64Chars =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    private static final char finalizeChar = '=';


    public static String byteArrayToBase64(byte[] bytes)
    {
        return byteArrayToBase64(bytes, 0);
    }


    public static String byteArrayToBase64(byte[] bytes, int breakLen)
    {
        MyToBase64Buffer buf = new MyToBase64Buffer(breakLen);
        int b0, b1, b2;

        int act = 0;
        // The limit length-2 runs the loop while 3 bytes remain; for 5 bytes it runs once and
        // leaves 2 for the switch, which gives 3 symbols plus one '=', 8 chars in all.
        for(int len = bytes.length-2; act < len; ) {
            // Masking with 0xFF turns a signed byte into 0..255, so the right shifts bring in
            // zeros; (byte) -1 becomes 255, not -1.
            b0 = bytes[act++] & 0b11111111;
            b1 = bytes[act++] & 0b11111111;
            b2 = bytes[act++] & 0b11111111;
            buf.append(b0 >> 2);
            buf.append((b0 << 4) | (b1 >> 4));
            buf.append((b1 << 2) | (b2 >> 6));
            buf.append(b2);
        }

        // A 1-byte tail (8 bits) needs 2 symbols and two pad chars, and a 2-byte tail (16 bits)
        // needs 3 symbols and one; the last symbol is zero-filled on the right.
        switch(bytes.length - act) {
        case 1:
            b0 = bytes[act++] & 0b11111111;
            buf.append(b0 >> 2);
            buf.append(b0 << 4);
            buf.finalize(2);
            break;
        case 2:
            b0 = bytes[act++] & 0b11111111;
            b1 = bytes[act++] & 0b11111111;
            buf.append(b0 >> 2);
            buf.append((b0 << 4) | (b1 >> 4));
            buf.append(b1 << 2);
            buf.finalize(1);
            break;
        default:
        }

        return buf.toString();
    }


    public static byte[] base64ToByteArray(String s)
    {
        ByteArrayOutputStream stream = new ByteArrayOutputStream(s.length() * 2);
        byte i0, i1, i2, i3;

        MyFromBase64Iterator iterator = new MyFromBase64Iterator(s);
        // Each group of 4 symbols yields 24 bits. The & 0xFF keeps one byte and drops the higher
        // bits that the left shifts leave behind.
        while(iterator.has4Next()) {
            i0 = iterator.next();
            i1 = iterator.next();
            i2 = iterator.next();
            i3 = iterator.next();

            stream.write(((i0 << 2) | (i1 >> 4)) & 0b11111111);
            stream.write(((i1 << 4) | (i2 >> 2)) & 0b11111111);
            stream.write(((i2 << 6) |  i3      ) & 0b11111111);
        }

        // After the full groups at most 3 symbols remain: 2 give one byte and 3 give two. A lone
        // symbol lacks the bits for a byte and is rejected. For the 8-char example above, the '='
        // is filtered out, leaving 7 symbols: one full group and a tail of 3, which give back 5
        // bytes.
        if(iterator.hasNext()) {
            i0 = iterator.next();
            if(!iterator.hasNext()) {
                throw new IllegalArgumentException("invalid input string");
            }
            i1 = iterator.next();
            stream.write(((i0 << 2) | (i1 >> 4)) & 0b11111111);

            if(iterator.hasNext()) {
                i2 = iterator.next();
                stream.write(((i1 << 4) | (i2 >> 2)) & 0b11111111);
            }
        }
        return stream.toByteArray();
    }


    /**
     * actCnt counts symbols since the last space; the pad chars added by finalize do not count
     * toward breakLen.
     */
    private static class MyToBase64Buffer
    {
             private int breakLen;
             private int actCnt;
             private StringBuffer buf;


             MyToBase64Buffer(int breakLen)
    {
        this.breakLen = breakLen;
        actCnt = 0;
        buf = new StringBuffer();
    }


     void append(int i)
    {
        buf.append(base64Chars.charAt(i & 0b00111111));
        if(breakLen > 0  &&  ++actCnt >= breakLen) {
            buf.append(' ');
            actCnt = 0;
        }
    }


     /**
      * The argument is the number of pad chars: 1 appends one '=', 2 or more append two, and 0 or
      * less appends none.
      */
     void finalize(int i)
    {
        if(i > 0) {
            buf.append(finalizeChar);
            if(i > 1) {
                buf.append(finalizeChar);
            }
        }
    }


     public String toString()
    {
        return buf.toString();
    }
    }


    /**
     * Filters the same way as the Ascii64 iterator but with '+' as symbol 62; the pad '=' and
     * spaces are skipped.
     */
    private static class MyFromBase64Iterator
    {
             private byte[] buf;
             private int len;
             private int act;


             MyFromBase64Iterator(String s)
    {
        int slen = s.length();
        buf = new byte[slen];
        len = 0;

        for(int i = 0; i < slen; i++) {
            char c = s.charAt(i);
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
            else if(c == '+') {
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


     boolean has4Next()
    {
        // True when at least 4 symbols remain from act on.
        if(act + 3 < len) {
            return true;
        }
        else {
            return false;
        }
    }


     byte next()
    {
        return buf[act++];
    }
    }


    /**
     * Round-trips 5 bytes, with data[2] left at zero, and prints them in binary before and after.
     */
    public static void main(String[] args)
    {
        byte[] data = new byte[5];
        data[0] = (byte) 0b11111111;
        data[1] = (byte) 0b10101010;
        data[3] = (byte) 0b01010101;
        data[4] = (byte) 0b10000001;
        byte[] bytes = data;
        String s = byteArrayToBase64(bytes);
        printByteArray(bytes);
        System.out.println(s);
        printByteArray(base64ToByteArray(s));
    }

    private static void printByteArray(byte[] bytes)
    {
        System.out.print("[ ");
        for(int i = 0; i < bytes.length; i++) {
            // The & 0xff prints the byte as unsigned, so (byte) 0b11111111 shows as 11111111 and
            // not as a 32-bit negative pattern; leading zeros are dropped, so 0b01010101 prints as
            // 1010101.
            System.out.print(Integer.toBinaryString(bytes[i] & 0xff));
            System.out.print(' ');
        }
        System.out.println(']');
    }
}
