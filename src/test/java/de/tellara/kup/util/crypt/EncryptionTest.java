/*
 * Checks that Ddc4000Encryption.encrypt yields Base64 RSA PKCS#1 ciphertext which the private key
 * in stubs/key/priv.pem decrypts back to the UTF-8 text, that padding makes repeated results
 * differ and that null maps to null.
 */
package de.tellara.kup.util.crypt;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

import org.junit.jupiter.api.Test;

import de.tellara.kup.util.Base64;

/** The password part "rsa" is encrypted with the bundled public key. */
class EncryptionTest {

	@Test
	void encryptedPasswordOpensWithThePrivateKey() throws Exception {
		String pem = Files.readString(Path.of("stubs/key/priv.pem"));
		// Stripping the PEM armor lines leaves the Base64 of the PKCS#8 DER key.
		byte[] der = Base64.base64ToByteArray(pem.replaceAll("-----[A-Z ]+-----", ""));
		PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
		Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		c.init(Cipher.DECRYPT_MODE, key);
		String enc = Ddc4000Encryption.encrypt("pre\u00e4pw!suf");
		assertEquals("pre\u00e4pw!suf", new String(c.doFinal(Base64.base64ToByteArray(enc)), StandardCharsets.UTF_8));
		// The same input must encrypt to a different text each time.
		assertNotEquals(enc, Ddc4000Encryption.encrypt("pre\u00e4pw!suf"), "PKCS#1 padding is random");
		assertNull(Ddc4000Encryption.encrypt(null));
	}
}
