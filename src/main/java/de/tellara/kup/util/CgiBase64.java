/*
 * Converts byte arrays to text and back with a base64 alphabet that uses '*' and '/' for the
 * values 62 and 63 and pads with '-'. Encoding takes bytes three at a time and hands four 6-bit
 * values to a MyToCgiBase64Buffer, which turns each value into a character and can add a space
 * every breakLen characters. Decoding runs the string through MyFromCgiBase64Iterator, which keeps
 * only alphabet characters and also reads '+' as 62, then rebuilds three bytes from every four
 * values and one or two bytes from a tail of two or three values.
 */
package de.tellara.kup.util;

import java.io.ByteArrayOutputStream;

/**
 * This class converts between byte arrays and CgiBase64 coded strings. 
 *
 */
public final class CgiBase64 {

    /** Characters used as file names, web addresses (CGI) */
    private static final String cgiBase64Chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789*/";

    /**
     * Padding is never read back: the decode iterator drops '-' along with every other character
     * outside the alphabet, so padded and unpadded input decode alike.
     */
    private static final char finalizeChar = '-';
    
    /**
     * Encodes a byte array as a base 64 string
     *
     * @param aByteArray any byte array
     * @return the base 64 string corresponding to <var>aByteArray</var>
     * or null, if a is null.
     */
    public static String encode(byte[] aByteArray) {
	    if (aByteArray == null) return null;
	    // Both public overloads pass breakLen 0, so their output never contains spaces.
	    return encode(aByteArray, 0, aByteArray.length, 0);
    }

    /**
     * Encodes a byte array as a base64 string
     *
     * @param aByteArray array containing the bytes to encode
     * @param anIndex index in <var>a</var> of first byte to encode
     * @param aLength number of bytes to encode
     * @return the base64 string code corresponding to <var>aByteArray</var>,
     * <var>anIndex</var> and <var>aLength</var> or null if a is null or
     * anIndex and length do not define a valid section of <var>a</var>
     */
    public static String encode(byte[] aByteArray, int anIndex, int aLength) {
	    if (aByteArray == null) return null;
	    return encode(aByteArray, anIndex, aLength, 0);
    }
    
    /**
     * Encodes a byte array as a base 64 string
     *
     * @param aByteArray array containing the bytes to encode
     * @param anIndex index in <var>a</var> of first byte to encode
     * @param aLength number of bytes to encode
     * @param breakLen inserts a whitespace character after
     * <var>breakLen</var> characters or 0, if no break should be inserted
     * @return the base 64 string code corresponding to <var>aByteArray</var>,
     * <var>anIndex</var> and <var>aLength</var> or null if a is null or
     * anIndex and length do not define a valid section of <var>aByteArray</var>
     */
    private static String encode(byte[] aByteArray, int anIndex, int aLength,
                                 int breakLen) {
        if    (   aByteArray == null 
                  || anIndex < 0 
                  || aLength < 0 
                  || anIndex + aLength > aByteArray.length) {
            return null;
        }
        if (aLength == 0) return "";

        MyToCgiBase64Buffer buf = new MyToCgiBase64Buffer(breakLen);
        int b0, b1, b2;
        int len = anIndex+aLength-2;
        int act = anIndex;

        // The loop takes full three-byte groups while at least three bytes remain;
        // for anIndex 0 and aLength 5, len is 3, so it runs once and leaves act at 3.
        while (act < len) {
            b0 = ((int)aByteArray[act++])&0x0ff;
            b1 = ((int)aByteArray[act++])&0x0ff;
            b2 = ((int)aByteArray[act++])&0x0ff;
            // The shifted values can carry bits above the low six; for example (0xff<<4)|(0xaa>>4)
            // is 0xffa, and append masks it with 0x3f to 58, the character '6'. The bytes ff aa 00
            // thus become "/6oA".
            buf.append(b0>>2);
            buf.append(((b0<<4) | (b1>>4)));
            buf.append(((b1<<2) | (b2>>6)));
            buf.append(b2);
        }

        // Two leftover bytes give three characters and one '-', and one byte gives two characters
        // and two '-'. Zero leftover bytes add nothing. In the example, 55 81 give the values 21,
        // 24 and 4, so the five bytes encode as "/6oAVYE-".
        switch (anIndex+aLength-act) {
        case 2: 
            b0 = ((int)aByteArray[act++]) & 0x0ff;
            b1 = ((int)aByteArray[act++]) & 0x0ff;
            buf.append(b0>>2);
            buf.append(((b0<<4) | (b1>>4)));
            buf.append((b1<<2));
            buf.finalize(1);
            break;
        case 1:  
            b0 = ((int)aByteArray[act++]) & 0x0ff;
            buf.append(b0>>2);
            buf.append((b0<<4));
            buf.finalize(2);
            break;
        }
        return buf.toString();
    }    
    
    /**
     * Decodes a CgiBase64 string to a byte array.
     *
     * @param aCgiBase64String a CgiBase64 coded string
     * @return the byte array encoded in base 64
     */
    public static byte[] decode(String aCgiBase64String) {
        ByteArrayOutputStream os 
            = new ByteArrayOutputStream(aCgiBase64String.length()*2);
        MyFromCgiBase64Iterator ci 
            = new MyFromCgiBase64Iterator(aCgiBase64String);

        byte i0, i1, i2, i3;
        // The values are 0 to 63, so shifting them never brings in sign bits, and the 0xff mask
        // drops the bits shifted past the byte.
        while (ci.has4Next()) {
            i0 = ci.next();
            i1 = ci.next();
            i2 = ci.next();
            i3 = ci.next();
            os.write((((i0<<2) | (i1>>4))&0x0ff));
            os.write((((i1<<4) | (i2>>2))&0x0ff));
            os.write((((i2<<6) | i3)&0x0ff));
        }
        // At most three values remain here. One value alone cannot form a byte and is rejected,
        // two give one byte, and three give two. "/6oAVYE-" leaves seven values, so one full group
        // and a tail of three rebuild the five bytes.
        if (ci.hasNext()) {
            i0 = ci.next();
            if (!ci.hasNext())
                throw new IllegalArgumentException("invalid input string");
            i1 = ci.next();
            os.write((((i0<<2) | (i1>>4))&0x0ff));
            if (ci.hasNext()) {
                i2 = ci.next();
                os.write((((i1<<4) | (i2>>2))&0x0ff));
            }
        }
        return os.toByteArray();
    }

    /**
     * Collects the encoded characters; actCnt counts characters since the last inserted space.
     * Padding goes through finalize and bypasses append, so it never triggers a break.
     */
    private static class MyToCgiBase64Buffer {
	    private int breakLen;
	    private int actCnt;
	    private StringBuffer buf;
	    
	    MyToCgiBase64Buffer(int breakLen) {
	        this.breakLen = breakLen;
	        actCnt = 0;
	        buf = new StringBuffer();
	    }

	    void append(int i) {
	    	buf.append(cgiBase64Chars.charAt(i & 0x3f));
	        if (breakLen > 0) {
		        // A space follows every breakLen characters, including after the last one when the
		        // count ends exactly on a break.
		        if(++actCnt >= breakLen) {
		            buf.append(' ');
		            actCnt = 0;
		        }
	    	}
	    }

	    void finalize(int i) {
	        if (i>0) {
		        buf.append(finalizeChar);
		        if (i>1) buf.append(finalizeChar);
	    	}
	    }

	    public String toString() {return buf.toString();}
    }
    
    private static class MyFromCgiBase64Iterator {
	    private byte[] buf;
	    private int len;
	    private int act;

	    /** filters unwanted characters */
	    MyFromCgiBase64Iterator(String s) {
	        // Converts the whole string up front: buf gets one value from 0 to 63 per alphabet
	        // character, len counts the values kept, and act is the read position used by next.
	        int i, slen = s.length();
	        buf = new byte[slen];
	        len = 0;
	        for (i=0; i<slen; i++) {
		        char c = s.charAt(i);
		        // Characters below '0' can only be '/', '*' or '+'. Characters between '9' and
		        // 'A', between 'Z' and 'a', or above 'z' fail every test and are dropped, as are
		        // spaces and '-'.
		        if (c>='0') {
		            if (c <= '9') buf[len++] = (byte)(52+(c-'0'));
		            else if (c >= 'A') {
			            if (c <= 'Z') buf[len++] = (byte)(c-'A');
			            else if (c >= 'a' && c <= 'z') 
			                buf[len++] = (byte)(26+(c-'a'));
		            }
		        } else {
		            if (c == '/') buf[len++] = 63;
		            else if (c == '*' || c=='+') buf[len++] = 62;
		        }
	    	}
	        act = 0;
	    }

	    boolean hasNext() {
	    	if (act < len) 
	    	    return true;
	    	else
	    	    return false;
	    }
	    boolean has4Next() {
	    	if ((act+3) < len) 
	    	    return true;
	    	else
	    	    return false;
	    }
	    
	    byte next() {return buf[act++];}
    }

    public static void main(String[] args) {
    	// Round-trips five bytes with ba[2] left at zero; the encoded line is "/6oAVYE-".
    	byte ba[] = new byte[5];
    	ba[0] = (byte) 0xff;
    	ba[1] = (byte) 0xaa;
    	ba[3] = (byte) 0x55;
    	ba[4] = (byte) 0x81;
    	String s = encode(ba);
    	printByteArray(ba);
    	System.out.println(s);
    	printByteArray(decode(s));
    }
    
    private static void printByteArray(byte[] ba) {
    	System.out.print("[ ");
    	for (int i=0; i < ba.length; i++) {
    		// The mask prints negative bytes as eight bits; leading zeros are not printed, so 0x55
    		// shows as 1010101.
    		System.out.print(Integer.toBinaryString(ba[i] & 0x00FF));
    		System.out.print(' ');
    	}
    	System.out.println(']');
    }
}
