/*
 * Tests password encryption with a salt, and a signed manifest of resource files. A class-wide RSA
 * key pair signs a manifest that lists files under a fresh temporary root. A verifier opened on
 * that manifest then checks each file when its data is first read, and it rejects a manifest whose
 * signature or list no longer matches.
 */
package de.tellara.kup.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** PasswordUtils and the signed resource manifest (ResourceFilesSigner / ResourceFilesVerifier). */
class CryptoTest {

	/**
	 * Generated once for the whole class and shared by every test, so a 1024-bit key is made only
	 * once.
	 */
	static KeyPair keys;

	/**
	 * JUnit gives each test its own empty directory, so manifests and files from one test never
	 * reach another.
	 */
	@TempDir
	Path root;

	@BeforeAll
	static void generateKeys() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(1024);
		keys = kpg.generateKeyPair();
	}

	private File file(String name, String content) throws Exception {
		File f = root.resolve(name).toFile();
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), content);
		return f;
	}

	private File signed(File... files) throws Exception {
		ResourceFilesSigner signer = new ResourceFilesSigner(root.toFile(), (RSAPrivateKey) keys.getPrivate());
		for (File f : files)
			signer.addFile(f);
		// The manifest is written into the signed root itself and is not added to its own list.
		File manifest = root.resolve("manifest.xml").toFile();
		signer.save(manifest);
		return manifest;
	}

	@Test
	void passwordsAndSignedResourceFiles() throws Exception {
		long salt = PasswordUtils.generateSalt();
		// The salt must be non-negative and fit in the low 56 bits.
		assertTrue(salt >= 0 && salt >>> 56 == 0, Long.toHexString(salt));
		String enc = PasswordUtils.encrypt(salt, "geheim \u00e4");
		assertNotEquals("geheim \u00e4", enc);
		assertEquals("geheim \u00e4", PasswordUtils.decrypt(salt, enc));

		File a = file("a.dml", "<Dialog/>");
		File b = file("img/b.gif", "GIF89a...");
		File manifest = signed(a, b);
		ResourceFilesVerifier v = new ResourceFilesVerifier(root.toFile(), manifest, (RSAPublicKey) keys.getPublic());
		// Before the data is read the state is null, meaning unchecked. Reading the data verifies
		// it and sets TRUE, and a file missing from the manifest gives FALSE.
		assertNull(v.getVerifyState(a));
		assertArrayEquals("<Dialog/>".getBytes(StandardCharsets.UTF_8), v.getFileData(a));
		assertEquals(Boolean.TRUE, v.getVerifyState(a));
		assertTrue(v.verifyEntry(b));
		assertEquals(Boolean.FALSE, v.getVerifyState(root.resolve("other.gif").toFile()));
	}

	@Test
	void changedFileFailsAndIsDropped() throws Exception {
		File a = file("a.dml", "<Dialog/>");
		ResourceFilesVerifier v = new ResourceFilesVerifier(root.toFile(), signed(a), (RSAPublicKey) keys.getPublic());
		// The changed content no longer matches, so getFileData returns null. Writing the old
		// bytes back does not help: the state stays FALSE.
		Files.writeString(a.toPath(), "<Dialox/>");
		assertNull(v.getFileData(a));
		Files.writeString(a.toPath(), "<Dialog/>");
		assertEquals(Boolean.FALSE, v.getVerifyState(a));
	}

	@Test
	void manifestOfOtherKeyOrEditedListIsRejected() throws Exception {
		File a = file("a.dml", "<Dialog/>");
		File manifest = signed(a);
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(1024);
		RSAPublicKey other = (RSAPublicKey) kpg.generateKeyPair().getPublic();
		// A manifest signed with a different key is rejected when the verifier is built.
		assertThrows(RuntimeException.class, () -> new ResourceFilesVerifier(root.toFile(), manifest, other));
		// "<Dialog/>" is 9 bytes. Editing the recorded size to 10 breaks the signature over the
		// list, and the verifier refuses it with IllegalArgumentException.
		Files.writeString(manifest.toPath(), Files.readString(manifest.toPath()).replace("size=\"9\"", "size=\"10\""));
		assertThrows(IllegalArgumentException.class, () -> new ResourceFilesVerifier(root.toFile(), manifest, (RSAPublicKey) keys.getPublic()));
	}

	@Test
	void passwordRules() {
		// This salt returns the text unchanged, a negative salt gives null, and decrypting with a
		// salt that differs by one gives null.
		assertEquals("plain", PasswordUtils.encrypt(27121963L, "plain"));
		assertNull(PasswordUtils.encrypt(-1, "x"));
		String enc = PasswordUtils.encrypt(4711, "x");
		assertNull(PasswordUtils.decrypt(4712, enc));
	}
}
