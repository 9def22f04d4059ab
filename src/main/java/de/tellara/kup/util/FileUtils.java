/*
 * Static helpers for deleting and copying directory trees, reading whole files or streams, copying
 * streams, checking file names and handling path strings. deleteFully and clearDirectory share one
 * recursive delete. copyDirectory walks a tree and hands each file to copyFile, which reads the
 * whole source through getFileData before writing it. The delete and copy methods turn
 * SecurityException into IOException, while the read helpers report failure by returning null or
 * false. No state is held, so every method works only on its arguments.
 */
package de.tellara.kup.util;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Utility methods for file operations.
 * 
 */
public class FileUtils {
	
	/** Bad characters for a filename. Control characters are also bad. */
	public static final String BAD_FILENAME_CHARS = "/\\:*\"'?<>|";
	
	
	/**
	 * Delete a File or folder. If it's a folder, all files and subfolders will be deleted too.
	 * 
	 * @param aFile File or folder to delete.
	 * @throws IOException If the file can't be deleted.
	 */
	public static void deleteFully(File aFile) throws IOException {
		try {
			// A missing file counts as already deleted, so null or nonexistent input returns
			// without error.
			if (aFile == null || !aFile.exists())
				return;
			
			// A directory must be emptied first because File.delete fails on a non-empty
			// directory; subdirectories recurse and plain files are deleted here.
			if (aFile.isDirectory()) {
				File[] files = listFolder(aFile);
				for (int i=0; i<files.length; i++) {
					try {
						if (files[i].isDirectory()) {
							deleteFully(files[i]);
						} else if (files[i].exists() && !files[i].delete()) {
							// The exists check above lets a file that vanished during the walk
							// pass; any other failed delete aborts the operation, and entries
							// already deleted stay gone.
							throw new IOException("Can't delete file: "+files[i].getAbsolutePath());
						}
					} catch (SecurityException secexc) {
						throw new IOException("Security error while deleting file: "+files[i].getAbsolutePath());
					}
				}
			}
			// Runs after the children are handled, so for a directory it succeeds only if every
			// child was removed.
			if (!aFile.delete())
				throw new IOException("Can't delete file: "+aFile.getAbsolutePath());
		} catch (SecurityException secexc) {
			// SecurityException is unchecked; converting it gives callers a single IOException
			// path.
			throw new IOException("Security error while deleting file: "+aFile.getAbsolutePath());
		}
	}
	
	
	/**
	 * Clear a directory. The directory itself isn't delete, only the files and folders in this directory.
	 * 
	 * @param aDirectory Folder to clear.
	 * @throws IOException If the directory can't be cleared.
	 */
	public static void clearDirectory(File aDirectory) throws IOException {
		try {
			// Unlike deleteFully, a null or non-directory argument, including a plain file, is
			// ignored rather than deleted.
			if (aDirectory == null || !aDirectory.isDirectory())
				return;
			
			File[] files = listFolder(aDirectory);
			for (int i=0; i<files.length; i++) {
				try {
					// Each entry goes through deleteFully, so the first undeletable entry stops
					// the loop and later entries remain.
					deleteFully(files[i]);
				} catch (SecurityException secexc) {
					throw new IOException("Security error while deleting file: "+files[i].getAbsolutePath());
				}
			}
		} catch (SecurityException secexc) {
			throw new IOException("Security error while deleting file: "+aDirectory.getAbsolutePath());
		}
	}
	
	
	/**
	 * Copy a directory (recursively)
	 * @param aSourceDirectory Source directory with files and folders
	 * @param aDestinationDirectory Destination directory
	 * @param aFilter File name filter for the files and folders to copy. Can be <code>null</code>.
	 * 
	 *  @throws IOException If the copy process fails 
	 */
	public static void copyDirectory(File aSourceDirectory, File aDestinationDirectory, FilenameFilter aFilter) throws IOException {
		// The source must be an existing directory, and the destination must be absent or an
		// existing directory; anything else fails before anything is created.
		if (aSourceDirectory == null || !aSourceDirectory.isDirectory())
			throw new IOException("Source folder is no folder: "+aSourceDirectory);
		if (aDestinationDirectory == null || (aDestinationDirectory.exists() && !aDestinationDirectory.isDirectory()))
			throw new IOException("Destination folder is no folder: "+aDestinationDirectory);
		try {
			// mkdirs also creates missing parent folders, so a deep destination path works.
			if (!aDestinationDirectory.exists() && !aDestinationDirectory.mkdirs())
				throw new IOException("Can't create destination folder: "+aDestinationDirectory.getAbsolutePath());
	
			File[] files = listFolder(aSourceDirectory);
			for (int i=0; i<files.length; i++) {
				File f = files[i];
				String name = f.getName();
				// The filter gets the source directory and the bare name, and it also applies to
				// folders: a rejected folder is skipped with all its content, and the same filter
				// is passed down the recursion.
				if (aFilter == null || aFilter.accept(aSourceDirectory, name)) {
					if (f.isDirectory()) {
						copyDirectory(f, new File(aDestinationDirectory, name), aFilter);
					} else {
						if (!copyFile(f,  new File(aDestinationDirectory, name)))
							throw new IOException("Can't copy file: "+f.getAbsolutePath());
					}
				}
			}
		} catch (SecurityException secexc) {
			throw new IOException("Security error while copying folder: "+aSourceDirectory.getAbsolutePath());
		}
	}
	
	
	/**
	 * Lists a folder's entries, or throws when the folder can't be listed, for example without
	 * read permission.
	 */
	private static File[] listFolder(File aFolder) throws IOException {
		File[] files = aFolder.listFiles();
		if (files == null)
			throw new IOException("Can't list folder: "+aFolder.getAbsolutePath());
		return files;
	}

	/**
	 * Get the full content of a file
	 * @param aFile File to read
	 * @return {@code byte[]}-Array with file content or {@code null} if the file can't be read. 
	 */
	public static byte[] getFileData(File aFile) {
		try {
			if (aFile == null || !aFile.isFile()) return null;
			DataInputStream dis = null;
			// The whole file is read into one array sized from File.length; an empty file gives a
			// zero-length array.
			int size = (int)aFile.length();
			try {
				byte[] buf = new byte[size];
				dis = new DataInputStream(new FileInputStream(aFile));
				// readFully waits for exactly size bytes, so a file that shrank after its length
				// was taken raises EOFException and the method returns null.
				dis.readFully(buf, 0, size);
				return buf;
			} catch (Exception exc) {
				// Any failure is printed and swallowed, so callers only see null.
				exc.printStackTrace();
			} finally {
				try {
					if (dis != null) dis.close();
				} catch (IOException ioe) {
				}
				dis = null;
			}
		} catch (SecurityException secexc) {
		}
		return null;
	}
	
	
	/**
	 * Check if the supplied filename doesn't contain invalid characters and doesn't start with a dot (.)
	 * @param aFileName File name without path.
	 * @return {@code true} if the file name is valid.
	 */
	public static boolean isValidFileName(String aFileName) {
		// Empty names and names starting with a dot are rejected before the character scan, e.g.
		// ".hidden" fails here even though every character is allowed.
		if (aFileName == null || aFileName.length()<=0 || aFileName.charAt(0)=='.') return false;
		for (int i=0, len=aFileName.length(); i<len; i++) {
			if (!isValidFileNameChar(aFileName.charAt(i))) return false;
		}
		return true;
	}
	
	
	/**
	 * Check if a character is a valid file name character.
	 * @param aCharacter File name character to check.
	 * @return {@code true} if the character is a valid file name character.
	 */
	public static boolean isValidFileNameChar(char aCharacter) {
		// Accepts only 0x20 through 0x7f minus BAD_FILENAME_CHARS, so "a:b" and any non-ASCII
		// letter fail, while "a-b.txt" passes.
		if (aCharacter < 0x20 || aCharacter > 0x7f ||
			BAD_FILENAME_CHARS.indexOf(aCharacter) >= 0)
				return false;
		return true;
	}
	
	
	/**
	 * Read the complete contents of an input stream.
	 * @param anInputStream Input stream to read.
	 * @return {@code byte[]}-Array with the stream data or {@code null} on an IO Exception.
	 */
	public static byte[] readFully(InputStream anInputStream) {
		if (anInputStream == null) return null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[4096];
			for (;;) {
				// Reads until read returns -1; a zero-count read is skipped rather than treated as
				// the end. The stream is left open.
				int i = anInputStream.read(buf);
				if (i<0) break;
				if (i>0) bos.write(buf, 0, i);
			}
			return bos.toByteArray();
		} catch (IOException ioe) {
			// Data already buffered is dropped, so an IO error always yields null.
			ioe.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * Copy an input stream to an output stream. Both streams aren't closed.
	 * @param anInputStream Input stream to read from.
	 * @param anOutputStream Output stream to write to.
	 * @return {@code long}-Value with the number of written bytes
	 * @throws IOException If the stream can't be copied.
	 */
	public static long copyFully(InputStream anInputStream, OutputStream anOutputStream) throws IOException {
		// The count is a long, so copies larger than 2 GB are reported without overflow.
		long count = 0;
		byte[] buf = new byte[4096];
		// Same loop as readFully, but data goes straight to the output, so memory use stays at one
		// 4096-byte buffer; exceptions propagate to the caller.
		for (;;) {
			int i = anInputStream.read(buf);
			if (i<0) break;
			if (i>0) {
				anOutputStream.write(buf, 0, i);
				count += i;
			}
		}
		return count;
	}
	
	
	/**
	 * Copy a file to another file. The copy process isn't optimized for speed or memory usage.
	 * @param aSourceFile Source file.
	 * @param aDestFile Destination file.
	 * @return Returns {@code true} on success or {@code false} on an error.
	 */
	public static boolean copyFile(File aSourceFile, File aDestFile) {
		FileOutputStream fos = null;
		try {
			byte[] buf = getFileData(aSourceFile);
			// getFileData returns null for a missing, non-file or unreadable source, which ends
			// the copy before the destination is opened or truncated.
			if (buf == null) return false;
			fos = new FileOutputStream(aDestFile);
			fos.write(buf);
			fos.flush();
			// Closing inside the try lets a failing close return false; setting fos to null
			// afterwards keeps the finally block from closing it a second time.
			fos.close();
			fos = null;
			return true;
		} catch (Exception exc) {
			exc.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ioe) {
				}
				fos = null;
			}
		}
		return false;
	}
	
	
	/**
	 * Normalize a path. Always use '/' as file separator character.
	 * @param aPath Path to normalize.
	 * @return Returns the normalized path. 
	 */
	public static String normalizePath(String aPath) {
		// For null or empty input, and on platforms whose separator is already '/', the same
		// string is returned unchanged.
		if (aPath == null || aPath.length() <= 0 || File.separatorChar == '/')
			return aPath;
		final int cnt = aPath.length();
		// A path without the platform separator needs no copy.
		if (aPath.indexOf(File.separatorChar) < 0)
			return aPath;
		
		StringBuilder sb = new StringBuilder(cnt);
		// Example on Windows: C:\data\img.png becomes C:/data/img.png; all other characters,
		// including any '/' already present, pass through.
		for (int i=0; i<cnt; i++) {
			char c = aPath.charAt(i);
			if (c == File.separatorChar) {
				sb.append('/');
				continue;
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	
	/**
	 * Append a filename to a path
	 * 
	 * @param aPath
	 * @param aFilename
	 * @return Resulting file path
	 */
	public static String appendFilename(String aPath, String aFilename) {
		// A null or empty path yields just the file name, with no separator in front.
		if (aPath == null || aPath.isEmpty()) return aFilename;
		char lastchar = aPath.charAt(aPath.length()-1);
		// Either separator style counts as an existing end separator, so none is doubled;
		// otherwise the platform separator is inserted, e.g. "dir" and "a.png" give "dir/a.png" on
		// Unix.
		if (lastchar != '/' && lastchar != '\\') {
			aPath = aPath+File.separatorChar;
		}
		return aPath+aFilename;
	}
}
