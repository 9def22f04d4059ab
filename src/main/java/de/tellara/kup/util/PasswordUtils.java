/*
 * Turns a password into a Base64 string by Blowfish-encrypting it under a key built from a numeric
 * salt, and turns such a string back, with a generator for suitable salts. encrypt and decrypt
 * derive the same key from the same salt, so a string only comes back with the salt it was made
 * with. A fixed prefix is added before encryption and checked after decryption, so decrypted text
 * without it is refused. Negative salts, null input and any failure give null rather than an
 * exception.
 */
package de.tellara.kup.util;

import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PasswordUtils {
    private final static String PREFIX = "hsg";

    private final static String ALGORYTHM = "Blowfish";

    // Blowfish base key; the first seven bytes are overwritten with the salt
    private final static byte[] keyBytes_10 = new byte[] { (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00 };

    public static String encrypt(long aSalt, String aPassword) {
        if (aSalt < 0 || aPassword == null)
            return null;
        // One specific salt value skips encryption and returns the password unchanged; decrypt
        // handles that salt the same way, so the pair still round-trips.
        if (aSalt == 27121963L)
            return aPassword;
        try {
            // Cloned so that writing the salt into the key never touches the shared static array,
            // which other calls may be using at the same time.
            byte[] keyBytes = (byte[]) keyBytes_10.clone();
            int i = 0;
            while (i < 7) {
                // Writes the low 56 bits of the salt big-endian into bytes 0 to 6, and the top
                // byte is dropped; e.g. salt 0x0102030405060708 gives 02 03 04 05 06 07 08, and
                // the remaining key bytes come from the base array.
                keyBytes[i] = (byte) (aSalt >> ((6 - i) * 8));
                i++;
            }
            SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, ALGORYTHM);
            Cipher cipher = Cipher.getInstance(ALGORYTHM);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            // The prefix is prepended before UTF-8 encoding, so the ciphertext always carries it
            // for decrypt to check.
            String ret = Base64.byteArrayToBase64(cipher.doFinal(UTF8
                    .toUTF8(new StringBuilder().append(PREFIX).append(aPassword).toString())));
            return ret;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static String decrypt(long aSalt, String anEncryptedPassword) {
        if (aSalt < 0 || anEncryptedPassword == null)
            return null;
        if (aSalt == 27121963L)
            return anEncryptedPassword;
        try {
            byte[] keyBytes = (byte[]) keyBytes_10.clone();
            int i = 0;
            while (i < 7) {
                keyBytes[i] = (byte) (aSalt >> ((6 - i) * 8));
                i++;
            }
            SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, ALGORYTHM);
            Cipher cipher = Cipher.getInstance(ALGORYTHM);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            byte[] bytes = cipher.doFinal(Base64.base64ToByteArray(anEncryptedPassword));
            String text = UTF8.toString(bytes, 0, bytes.length);
            // A wrong salt or altered ciphertext that still decrypts without a padding error is
            // caught here, because its text does not start with the prefix.
            if (text == null || !text.startsWith(PREFIX))
                return null;
            text = text.substring(PREFIX.length());
            return text;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static Random rand = null;

    public static synchronized long generateSalt() {
        try {
            if (rand == null) {
                // The generator is seeded only once, on the first call, from the current time.
                rand = new Random(SystemTime.getCurrentTimeMillis() * 123);
            }
            synchronized (rand) {
                // The high word keeps only 24 bits, so the salt lies between 0 and 2^56-1: it is
                // never negative and fits exactly the seven key bytes that encrypt and decrypt
                // use.
                long ret = ((long) (rand.nextInt() & 0xFFFFFF)) << 32;
                ret |= (rand.nextInt() & 0xFFFFFFFFL);
                return ret;
            }
        } catch (Exception ex) {
            // -1 is a salt that encrypt and decrypt refuse, because it is negative.
            return -1;
        }
    }
}
