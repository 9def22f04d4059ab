/*
 * Encrypts a string with an RSA public key read from a classpath resource and returns the result
 * as Base64 text. The key is parsed and the Cipher set up on the first call only, then reused.
 * Every use happens inside one lock because a Cipher holds per-operation state.
 */
package de.tellara.kup.util.crypt;

import de.tellara.kup.util.Base64;
import de.tellara.kup.util.FileUtils;
import de.tellara.kup.util.UTF8;

import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public final class Ddc4000Encryption
{
	/** guards the lazy creation and use of the cipher */
	private static final Object publicKeySync = new Object();

	private static Cipher cipher;

	private static boolean useRSA = true;

	/**
	 * encrypt string using RSA with the bundled public key
	 * @param aDecryptedValue
	 * @return encrypted and BASE64 encoded aDecryptedValue
	 * @throws IllegalStateException on error
	 */
	public static String encrypt(final String aDecryptedValue) throws IllegalStateException
	{
		if (aDecryptedValue == null)
			return null;
		// With RSA switched off, the value is only UTF-8 encoded and then Base64 encoded, not
		// encrypted.
		if (!useRSA)
			return Base64.byteArrayToBase64(UTF8.toUTF8(aDecryptedValue));
		synchronized (publicKeySync)
		{
			InputStream is = null;
			try
			{
				if (cipher == null)
				{
					is = Ddc4000Encryption.class.getResourceAsStream("/de/tellara/kup/util/crypt/pub.pem");
					String temp = new String(FileUtils.readFully(is));
					is.close();
					is = null;
					// Strips the PEM header and footer so the rest can be Base64-decoded into the
					// X.509 key bytes.
					String publicKeyPEM = temp.replace("-----BEGIN PUBLIC KEY-----\n", "").replace("-----END PUBLIC KEY-----", "");
					X509EncodedKeySpec spec = new X509EncodedKeySpec(Base64.base64ToByteArray(publicKeyPEM));
					KeyFactory kf = KeyFactory.getInstance("RSA");
					PublicKey pk = kf.generatePublic(spec);
					if (!(pk instanceof RSAPublicKey))
						throw new IllegalStateException("no RSA key");
					cipher = Cipher.getInstance("RSA");
					cipher.init(Cipher.ENCRYPT_MODE, pk);
				}
				// doFinal resets the cipher to its initialized state, so the same instance serves
				// the next call. With the provider's default RSA padding, the UTF-8 input must fit
				// into one key-sized block or doFinal fails.
				return Base64.byteArrayToBase64(cipher.doFinal(UTF8.toUTF8(aDecryptedValue)));
			}
			catch (RuntimeException re)
			{
				// Runtime exceptions pass through unchanged; checked ones are printed and wrapped
				// in IllegalStateException.
				throw re;
			}
			catch (Exception exc)
			{
				exc.printStackTrace();
				throw new IllegalStateException(exc);
			}
			finally
			{
				if (is != null)
				{
					try
					{
						is.close();
					}
					catch (Exception ex)
					{
					}
					is = null;
				}
			}
		}
	}
}
