/*
 * Packs a directory tree into a ZIP archive, restores such an archive into a new directory, and
 * pulls selected named entries out of an archive into memory. writeToZip walks the tree
 * recursively and shares one StringBuilder that holds the relative entry path. It writes only
 * regular files, so empty directories are not stored. readFromZip creates the target directory
 * itself and removes it again if extraction fails. The three readEntriesFromZip overloads all end
 * in the stream form; the file and byte-array forms report errors by returning null instead of
 * throwing.
 */
package de.tellara.kup.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils
{
	//
	// save
	//

	public static int writeToZip(final File aDirectory, final File aZipFile) throws IOException
	{
		// The check comes before the output file is opened, so a bad source never creates or
		// truncates aZipFile.
		if (!aDirectory.isDirectory())
			throw new FileNotFoundException("directory not found");
		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(aZipFile);
			ZipOutputStream zos = new ZipOutputStream(fos);
			// Entry names start from an empty prefix, so they are relative to aDirectory; the
			// returned count covers files only.
			int count = appendDirectoryToZip(zos, aDirectory, new StringBuilder(256));
			zos.close();
			// Only a run that added at least one file clears fos. With a count of zero the finally
			// block still sees fos and deletes the archive, and 0 is returned.
			if (count > 0)
			{
				fos.close();
				fos = null;
			}
			return count;
		}
		finally
		{
			// A non-null fos here means either an exception or an empty result; both leave no
			// archive behind.
			if (fos != null)
			{
				try
				{
					fos.close();
				}
				catch (IOException ex)
				{
				}
				aZipFile.delete();
			}
		}
	}

	private static int appendDirectoryToZip(final ZipOutputStream aZipOutputStream, final File aDirectory, final StringBuilder aPath) throws IOException
	{
		// Prefix of this directory level, restored before each subdirectory name is appended.
		final int savPathLen = aPath.length();
		// listFiles yields null when the directory cannot be read, which is treated like an empty
		// directory; the order of entries follows the platform listing.
		final File[] files = aDirectory.listFiles();
		if (files != null && files.length > 0)
		{
			int count = 0;
			for (File f : files)
			{
				// Entries that are neither a directory nor a regular file are skipped and not
				// counted.
				if (f.isDirectory())
				{
					// Cuts back to this level's prefix, then adds 'name/'. A subdirectory 'b'
					// under prefix 'a/' gives 'a/b/', using the forward slash that ZIP entry names
					// use.
					aPath.setLength(savPathLen);
					aPath.append(f.getName()).append('/');
					count += appendDirectoryToZip(aZipOutputStream, f, aPath);
				}
				else if (f.isFile())
				{
					aPath.setLength(savPathLen);
					appendFileToZip(aZipOutputStream, f, aPath);
					count++;
				}
			}
			return count;
		}
		return 0;
	}

	private static void appendFileToZip(final ZipOutputStream aZipOutputStream, final File aFile, final StringBuilder aPath) throws IOException
	{
		// The builder is only borrowed for the entry name and is put back to its old length at
		// once, so the caller's prefix is unchanged.
		final int savPathLen = aPath.length();
		// The length is read before the copy and stored in the entry header; an empty file gets an
		// entry with no data, and no input stream is opened for it.
		final long fileLen = aFile.length();
		aPath.append(aFile.getName());
		ZipEntry ze = new ZipEntry(aPath.toString());
		aPath.setLength(savPathLen);
		ze.setTime(aFile.lastModified());
		ze.setSize(fileLen);
		FileInputStream fis = null;
		try
		{
			aZipOutputStream.putNextEntry(ze);
			if (fileLen > 0)
			{
				fis = new FileInputStream(aFile);
				FileUtils.copyFully(fis, aZipOutputStream);
				fis.close();
				fis = null;
			}
			// Finishes this entry before the next putNextEntry starts another.
			aZipOutputStream.closeEntry();
		}
		finally
		{
			if (fis != null)
			{
				try
				{
					fis.close();
				}
				catch (IOException ex)
				{
				}
			}
		}
	}

	//
	// load
	//

	public static int readFromZip(File aZipFile, File aDirectory) throws IOException
	{
		// Extraction only goes into a directory this call creates itself, so the cleanup in the
		// finally block never deletes data that existed before.
		if (aDirectory.exists())
			throw new FileAlreadyExistsException(aDirectory.getPath());
		if (!aDirectory.mkdirs())
			throw new IOException(String.format("can't create directory '%s'", aDirectory.getPath()));
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try
		{
			int count = 0;
			fis = new FileInputStream(aZipFile);
			ZipInputStream zis = new ZipInputStream(fis);
			for (;;)
			{
				ZipEntry ze = zis.getNextEntry();
				if (ze == null)
					break;
				String n = ze.getName();
				// Entries with a null or empty name are ignored and not counted.
				if (n != null && !n.isEmpty())
				{
					// skip absolute names and names leading out of aDirectory
					if (n.charAt(0) != '/' && isInsideDirectory(aDirectory, n))
					{
						// Directory entries only make sure the folder exists; a plain file already
						// at that path is an error.
						if (ze.isDirectory())
						{
							File dir = new File(aDirectory, n);
							if (!dir.exists())
							{
								if (!dir.mkdirs())
									throw new IOException(String.format("can't create sub directory '%s'", n));
							}
							else
							{
								if (!dir.isDirectory())
									throw new IOException(String.format("'%s' is not a directory", n));
							}
						}
						else
						{
							// For 'a/b/c.txt' slashPos is 3, so folders 'a/b' are created under
							// aDirectory and the file is 'c.txt'. A name without a slash gives -1,
							// and the whole name is used. A slash at position 0 cannot occur here
							// because such names were skipped above.
							int slashPos = n.lastIndexOf('/');
							File dir;
							File f = null;
							if (slashPos > 0)
							{
								dir = new File(aDirectory, n.substring(0, slashPos));
								if (!dir.isDirectory())
								{
									// A non-directory already at the parent path is reported as an
									// error rather than replaced.
									if (dir.exists() || !dir.mkdirs())
										throw new IOException(String.format("can't create sub directory '%s'", dir.getPath()));
								}
								f = new File(dir, n.substring(slashPos + 1));
							}
							else
								f = new File(aDirectory, n.substring(slashPos + 1));
							// An existing file of the same name is overwritten. fos is cleared
							// after closing, so the finally block only closes it on failure.
							fos = new FileOutputStream(f);
							FileUtils.copyFully(zis, fos);
							fos.close();
							fos = null;
							count++; // only count files
						}
						zis.closeEntry();
					}
				}
			}
			// Clearing fis marks success; the finally block uses it to decide whether to delete
			// aDirectory.
			zis.close();
			fis.close();
			fis = null;
			return count; // number of restored files
		}
		finally
		{
			if (fos != null)
			{
				try
				{
					fos.close();
				}
				catch (IOException ex)
				{
				}
			}
			// If fis is still set, the loop did not finish, so the new directory and everything
			// written into it are removed. A failure while deleting is only printed, so the
			// original exception still propagates.
			if (fis != null)
			{
				try
				{
					fis.close();
				}
				catch (IOException ex)
				{
				}
				// delete directory again, we had an error
				try
				{
					FileUtils.deleteFully(aDirectory);
				}
				catch (Exception exc)
				{
					exc.printStackTrace();
				}
			}
		}
	}

	/**
	 * test whether the entry name resolves to a location below aDirectory
	 * @param aDirectory target directory
	 * @param aName entry name
	 * @return true if the resolved path lies inside aDirectory
	 */
	private static boolean isInsideDirectory(final File aDirectory, final String aName) throws IOException
	{
		// The separator is appended so that a sibling such as '/tmp/out2' does not pass as a
		// prefix match for '/tmp/out'. A name resolving to aDirectory itself, such as '.', also
		// fails. Canonical paths resolve '..' segments, so 'x/../../y' is caught.
		final String base = aDirectory.getCanonicalPath() + File.separator;
		return new File(aDirectory, aName).getCanonicalPath().startsWith(base);
	}

	/**
	 * Holder for one entry read into memory: its name as spelled in the archive, its modification
	 * time and its bytes.
	 */
	public static final class Entry implements NamedObject
	{
		final String name;

		final byte[] data;

		final long timeMillis;

		Entry(final String aName, final long aTimeMillis, final byte[] aData)
		{
			super();
			name = aName;
			timeMillis = aTimeMillis;
			data = aData;
		}

		public String getName()
		{
			return name;
		}

		public long getTime()
		{
			return timeMillis;
		}

		/**
		 * A null data array counts as zero bytes.
		 */
		public int getSize()
		{
			if (data == null)
				return 0;
			return data.length;
		}

		/**
		 * Returns the stored array itself, so changes made by the caller are visible through this
		 * entry.
		 */
		public byte[] getData()
		{
			if (data == null)
				return Bytes.EMPTY_ARRAY;
			return data;
		}
	}

	public interface EntryFilter
	{
		/**
		 * test file and return entry name
		 * @param anEntry
		 * @return entry name if accepted, null if filtered out
		 */
		String accept(ZipEntry anEntry);
	}

	public interface FileFilter
	{
		/**
		 * test file and return entry name
		 * @param aFile
		 * @return entry name if accepted, null if filtered out
		 */
		String accept(File aFile);
	}

	/**
	 *
	 * @param aZipFile
	 * @param aCaseSensitive
	 * @param anEntryName
	 * @return
	 */
	public static Entry[] readEntriesFromZip(final File aZipFile, final boolean aCaseSensitive, final String... anEntryName)
	{
		// A null file, a path that is not a regular file, or an empty name list gives null without
		// opening anything.
		if (aZipFile != null && aZipFile.isFile() && anEntryName != null && anEntryName.length > 0)
		{
			FileInputStream fis = null;
			ZipInputStream zis = null;
			try
			{
				fis = new FileInputStream(aZipFile);
				zis = new ZipInputStream(fis);
				// Both streams are closed in the finally block, whether the read succeeds or
				// fails.
				return readEntriesFromZip(zis, aCaseSensitive, anEntryName);
			}
			catch (IOException ioe)
			{
				// I/O failures are printed and turned into a null result.
				ioe.printStackTrace();
			}
			finally
			{
				if (zis != null)
				{
					try
					{
						zis.close();
					}
					catch (IOException ex)
					{
					}
				}
				if (fis != null)
				{
					try
					{
						fis.close();
					}
					catch (IOException ex)
					{
					}
				}
			}
		}
		return null; // entry not found or error
	}

	public static Entry[] readEntriesFromZip(final byte[] aZipBytes, final boolean aCaseSensitive, final String... anEntryName)
	{
		// An empty byte array is treated like a missing one and gives null.
		if (aZipBytes != null && aZipBytes.length > 0 && anEntryName != null && anEntryName.length > 0)
		{
			ByteArrayInputStream bis = null;
			ZipInputStream zis = null;
			try
			{
				bis = new ByteArrayInputStream(aZipBytes);
				zis = new ZipInputStream(bis);
				return readEntriesFromZip(zis, aCaseSensitive, anEntryName);
			}
			catch (IOException ioe)
			{
				ioe.printStackTrace();
			}
			finally
			{
				if (zis != null)
				{
					try
					{
						zis.close();
					}
					catch (IOException ex)
					{
					}
				}
				if (bis != null)
				{
					try
					{
						bis.close();
					}
					catch (IOException ex)
					{
					}
				}
			}
		}
		return null; // entry not found or error
	}

	public static Entry[] readEntriesFromZip(final ZipInputStream aZipInputStream, final boolean aCaseSensitive, final String... anEntryName) throws IOException
	{
		if (aZipInputStream != null && anEntryName != null && anEntryName.length > 0)
		{
			final int nameCount = anEntryName.length;
			// Result slots match anEntryName by index; names not found in the archive stay null.
			final Entry[] ret = new Entry[nameCount];
			int readCount = 0;
			for (;;)
			{
				ZipEntry ze = aZipInputStream.getNextEntry();
				if (ze == null)
					break;
				// Directory entries and unnamed entries never match a requested name.
				if (ze.isDirectory())
					continue; // ignore it
				String zen = ze.getName();
				if (zen == null || zen.isEmpty())
					continue;
				// Only the first requested name that matches gets filled. A name listed twice
				// therefore leaves its second slot null, and the scan then runs to the end of the
				// archive.
				int idx = -1;
				if (aCaseSensitive)
				{
					for (int i = 0; i < nameCount; i++)
					{
						if (zen.equals(anEntryName[i]))
						{
							idx = i;
							break;
						}
					}
				}
				else
				{
					for (int i = 0; i < nameCount; i++)
					{
						if (zen.equalsIgnoreCase(anEntryName[i]))
						{
							idx = i;
							break;
						}
					}
				}
				// A later archive entry matching an already filled slot is skipped, so the first
				// occurrence wins. With case-insensitive matching, 'A.TXT' and 'a.txt' compete for
				// one slot.
				if (idx >= 0 && ret[idx] == null)
				{
					// The stored name is the archive's spelling, not the requested one. The data
					// is read from the current entry, whose end ZipInputStream reports at the
					// entry boundary.
					ret[idx] = new Entry(zen, ze.getTime(), FileUtils.readFully(aZipInputStream));
					readCount++;
					// Stops as soon as every slot is filled instead of reading the rest of the
					// archive.
					if (readCount == nameCount)
						break;
				}
			}
			// The stream is left open; closing it is the caller's job.
			return ret;
		}
		return null; // entry not found or error
	}
}
