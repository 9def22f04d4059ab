/*
 * Tests directory copy, delete, zip and unzip in FileUtils and ZipUtils, along with file-name
 * checks. A helper builds a six-file tree with nested folders. Another turns any tree into a
 * sorted set of "relative/path=content" strings, so two trees compare equal regardless of walk
 * order or path separator. Unzip is also checked for entries with parent or absolute paths, for a
 * target that already exists, and for cleanup after a failure.
 */
package de.tellara.kup.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** FileUtils and ZipUtils. */
class FilesTest {

	/**
	 * A fresh directory for each test, so fixed names such as "src", "out" and "t.zip" never
	 * collide between tests.
	 */
	@TempDir
	Path tmp;

	private File tree() throws Exception {
		File src = tmp.resolve("src").toFile();
		// Creating "sub/deep" also creates "sub". Files.writeString does not create parent
		// folders, so this step must come first.
		new File(src, "sub/deep").mkdirs();
		for (String n : new String[] { "a.txt", "b.txt", "c.txt", "sub/s.txt", "sub/deep/d.bin", "z.txt" })
			Files.writeString(new File(src, n).toPath(), "data of " + n);
		return src;
	}

	private static TreeSet<String> listing(File dir) throws Exception {
		try (Stream<Path> s = Files.walk(dir.toPath())) {
			// Backslashes are turned into slashes so that listings taken on Windows and on other
			// systems compare the same.
			return s.filter(Files::isRegularFile).map(p -> dir.toPath().relativize(p).toString().replace('\\', '/') + "="
					+ new String(FileUtils.getFileData(p.toFile()), StandardCharsets.UTF_8)).collect(Collectors.toCollection(TreeSet::new));
		}
	}

	@Test
	void copyZipAndUnzipDirectoryTree() throws Exception {
		File src = tree();
		File copy = tmp.resolve("copy").toFile();
		// The filter rejects the name "deep", so that folder and its file are left out. The copy
		// still includes "sub/s.txt".
		FileUtils.copyDirectory(src, copy, (dir, name) -> !name.equals("deep"));
		assertFalse(new File(copy, "sub/deep").exists());
		assertEquals("data of sub/s.txt", new String(FileUtils.getFileData(new File(copy, "sub/s.txt")), StandardCharsets.UTF_8));

		File zip = tmp.resolve("t.zip").toFile();
		// Both calls return the number of files, which is 6 here. Directories are not counted.
		assertEquals(6, ZipUtils.writeToZip(src, zip));
		File out = tmp.resolve("out").toFile();
		assertEquals(6, ZipUtils.readFromZip(zip, out));
		assertEquals(listing(src), listing(out));

		// Called with false, the lookup finds "sub/s.txt" from "SUB/S.TXT". Each result sits at
		// its request's position, with null for a name that is not in the archive.
		ZipUtils.Entry[] e = ZipUtils.readEntriesFromZip(zip, false, "SUB/S.TXT", "missing");
		assertEquals("sub/s.txt", e[0].getName());
		assertEquals("data of sub/s.txt", new String(e[0].getData(), StandardCharsets.UTF_8));
		assertNull(e[1]);

		FileUtils.deleteFully(out);
		assertFalse(out.exists());
	}

	@Test
	void unzipSkipsEntriesOutsideTargetAndRefusesExistingTarget() throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ZipOutputStream zos = new ZipOutputStream(bos)) {
			// The entries with a parent path and an absolute path are skipped, so only "ok.txt" is
			// written and the count is 1. The next assertion checks that nothing appeared beside
			// the target.
			for (String n : new String[] { "../evil.txt", "/abs.txt", "ok.txt" }) {
				zos.putNextEntry(new ZipEntry(n));
				zos.write(1);
			}
		}
		File zip = tmp.resolve("slip.zip").toFile();
		try (FileOutputStream fos = new FileOutputStream(zip)) {
			fos.write(bos.toByteArray());
		}
		File out = tmp.resolve("x/out").toFile();
		assertEquals(1, ZipUtils.readFromZip(zip, out));
		assertFalse(tmp.resolve("x/evil.txt").toFile().exists());
		// The second unzip fails because the target directory now exists.
		assertThrows(FileAlreadyExistsException.class, () -> ZipUtils.readFromZip(zip, out));
	}

	@Test
	void failedUnzipRemovesItsDirectory() throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ZipOutputStream zos = new ZipOutputStream(bos)) {
			zos.putNextEntry(new ZipEntry("a"));
			zos.write(1);
			// "a" was written as a file, so "a/b.txt" cannot be created under it. The unzip throws
			// and removes the target directory it had created.
			zos.putNextEntry(new ZipEntry("a/b.txt"));
			zos.write(2);
		}
		File zip = tmp.resolve("bad.zip").toFile();
		Files.write(zip.toPath(), bos.toByteArray());
		File out = tmp.resolve("bad").toFile();
		assertThrows(java.io.IOException.class, () -> ZipUtils.readFromZip(zip, out));
		assertFalse(out.exists());
	}

	@Test
	void fileNamesWithPathOrControlCharsOrLeadingDotAreInvalid() {
		assertTrue(FileUtils.isValidFileName("report-1.txt"));
		// A slash, a colon, a question mark, a control character, a leading dot and the empty name
		// are each refused.
		for (String bad : new String[] { "a/b", "a:b", "q?", "tab\t", ".hidden", "" })
			assertFalse(FileUtils.isValidFileName(bad), bad);
	}
}
