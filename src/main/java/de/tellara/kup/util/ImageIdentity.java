/*
 * Identifies image content by width, height, a hash code and a CRC32, with the hash and CRC
 * computed from the RGB bytes of a BufferedImage, and converts identities to and from a "#IID:"
 * text form. Equality needs all four values to match, while hashCode uses only the stored hash.
 * The nested Map caches identities by normalized absolute file path together with file size and
 * modification time, so a changed file is detected and its entry dropped. Maps load from and save
 * to UTF-8 text with one semicolon-separated line per file, and a used flag lets saving keep only
 * entries touched since loading.
 */
package de.tellara.kup.util;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.zip.CRC32;

/**
 * Unique identity of an image. It has hash code to quick detect different images
 * and a CRC32 value to detect same image but different identity.
 *  
 */
public final class ImageIdentity {
	
	public static final String PREFIX = "#IID:";
	
	public final int width;
	public final int height;
	/**
	 * Arrays.hashCode of the RGB bytes; it is signed and may be negative.
	 */
	public final int hash;
	/**
	 * Always between 0 and 2^32-1, because CRC32.getValue returns an unsigned 32-bit value in a
	 * long.
	 */
	public final long crc32;
	
	
	/**
	 * Create IID from values
	 * @param aWidth
	 * @param aHeight
	 * @param aHashCode
	 * @param aCrc32
	 */
	public ImageIdentity(int aWidth, int aHeight, int aHashCode, long aCrc32) {
		width = aWidth;
		height = aHeight;
		hash = aHashCode;
		crc32 = aCrc32;
	}
	
	
	/**
	 * Create IID from string
	 * @param aString
	 * @throws IllegalArgumentException If no valid IID string
	 */
	public ImageIdentity(String aString) throws IllegalArgumentException {
		// Expects #IID:width:height:hash:crc32, the form toString writes; a missing prefix or
		// colon throws IllegalArgumentException, and a bad number throws NumberFormatException,
		// which is a subclass of it.
		if (!aString.startsWith(PREFIX)) throw new IllegalArgumentException();
		int lastidx = PREFIX.length();
		
		int idx = aString.indexOf(':',lastidx);
		if (idx < 0) throw new IllegalArgumentException();
		width = Integer.parseInt(aString.substring(lastidx, idx));
		lastidx = idx+1;
		
		idx = aString.indexOf(':',lastidx);
		if (idx < 0) throw new IllegalArgumentException();
		height = Integer.parseInt(aString.substring(lastidx, idx));
		lastidx = idx+1;
		
		idx = aString.indexOf(':',lastidx);
		if (idx < 0) throw new IllegalArgumentException();
		// toString writes the hash unsigned, so it is parsed as a long and cast back: 4294967295
		// becomes -1.
		hash = (int)Long.parseLong(aString.substring(lastidx, idx));
		
		// Everything after the fourth colon is taken as the CRC, so any trailing text makes
		// parsing fail.
		crc32 = Long.parseLong(aString.substring(idx+1));
	}
	
	
	/**
	 * Create IID of an image
	 * @param aBufferedImage
	 */
	public ImageIdentity(BufferedImage aBufferedImage) {
		width = aBufferedImage.getWidth();
		height = aBufferedImage.getHeight();
		byte[] srcRgbs = ImageUtils.getRGBBytes(aBufferedImage);
		// Hash and CRC both come from the same byte array, so two images with the same dimensions
		// and identical RGB bytes get equal identities.
		hash = Arrays.hashCode(srcRgbs);
		CRC32 crc = new CRC32();
		crc.update(srcRgbs);
		crc32 = crc.getValue();
	}
	
	
	@Override
	public final boolean equals(Object anObject) {
		if (!(anObject instanceof ImageIdentity)) return false;
		ImageIdentity ident = (ImageIdentity)anObject;		
		// The int hash is compared first, so crc32 and the dimensions are only compared once the
		// hashes agree.
		if (hash!=ident.hash || crc32!=ident.crc32 || width!=ident.width || height!=ident.height)
			return false;
		return true;
	}
	
	
	@Override
	public final int hashCode() {
		// Consistent with equals, because equal identities always share the same hash field.
		return hash;
	}
	
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(32);
		// The hash is masked to unsigned so the text never has a minus sign: width 640, height
		// 480, hash -1 and crc 123 give #IID:640:480:4294967295:123.
		sb.append(PREFIX).append(width).append(':').append(height).append(':').append(((long)hash)&0xffffffffl).append(':').append(crc32);
		return sb.toString();
	}
	
	
	/**
	 * Cached record for one image file: its size and modification time when the entry was stored,
	 * both identities, and a flag set when the entry is created or looked up.
	 */
	private static final class MapEntry {
		final long size;
		final long modifiedMillis;
		final ImageIdentity defaultIdentity;
		final ImageIdentity ddc4000Identity;
		boolean used;
		
		MapEntry(long aSize, long aModifiedMillis, ImageIdentity aDefaultIdentity, ImageIdentity aDdc4000Identity, boolean aUsed) {
			size = aSize;
			modifiedMillis = aModifiedMillis;
			defaultIdentity = aDefaultIdentity;
			ddc4000Identity = aDdc4000Identity;
			used = aUsed;
		}
	}
	
	
	/**
	 * Image identity map
	 * 
	 *
	 */
	public static final class Map {
		/**
		 * Null for maps built empty or from a stream; save(boolean) then throws
		 * NullPointerException.
		 */
		private File mapFile;
		/**
		 * Keyed by the normalized absolute path, so every lookup must pass through
		 * FileUtils.normalizePath in the same way.
		 */
		private final HashMap<String,MapEntry> entries;
		
		/**
		 * Create empty map
		 */
		public Map() {
			entries = new HashMap<String,MapEntry>();
			mapFile = null;
		}
		
		
		/**
		 * Create new map, load a map file. If the map file doesn't exists
		 * the map will be empty.
		 * Note that this constructor doesn't throw an exception on an IO error
		 * but starts with an empty map.
		 * 
		 * @param aLoadFile
		 */
		public Map(File aLoadFile) {
			entries = new HashMap<String,MapEntry>();
			mapFile = aLoadFile;
			// A missing or empty file leaves the map empty without opening anything.
			if (aLoadFile.isFile() && aLoadFile.length()>0L) {
				FileInputStream is = null;
				try {
					is = new FileInputStream(aLoadFile);
					load(is);
				} catch (IOException ioe) {
					ioe.printStackTrace();
					// A read error discards the lines already loaded, so a half-read file never
					// leaves a partial map.
					entries.clear();
				} finally {
					if (is != null) try { is.close(); } catch (Exception exc) { }
				}
			}
		}
		
		
		/**
		 * Create new map, load a map from an input stream.
		 * Note that this constructor throws an IO error exception on an IO error.
		 * 
		 * @param anInputStream
		 * @throws IOException
		 */
		public Map(InputStream anInputStream) throws IOException {
			entries = new HashMap<String,MapEntry>();
			load(anInputStream);
		}
		
		
		/**
		 * Set or remove the image identities of an image file.
		 * Normalizes the filename.
		 * 
		 * @param anImageFile Image file
		 * @param aDefaultIdentity Default (no color matching) identity for this image file or {@code null} to remove entry from map.
		 * @param aDdc4000Identity DDC-4000 color matching identity.
		 */
		public void setIdentities(File anImageFile, ImageIdentity aDefaultIdentity, ImageIdentity aDdc4000Identity) {
			if (anImageFile != null && anImageFile.isFile()) {
				String fn = FileUtils.normalizePath(anImageFile.getAbsolutePath());
				// A null default identity removes the entry; a non-null one replaces any earlier
				// entry and records the current size and modification time.
				if (aDefaultIdentity == null) {
					entries.remove(fn);
				} else {
					entries.put(fn, new MapEntry(anImageFile.length(), anImageFile.lastModified(), aDefaultIdentity, aDdc4000Identity, true));
				}
			}
		}
		
		
		/**
		 * Get image identities of an image file.
		 * 
		 * @param anImageFile Image file
		 * @return {@code ImageIdentity[1]} if both identities are equal, otherwise {@code ImageIdentity[2]}
		 * (the second element may be {@code null}).
		 * If no image identity is found or the image file has changed, {@code null} is returned.
		 */
		public ImageIdentity[] getIdentities(File anImageFile) {
			if (anImageFile != null && anImageFile.isFile()) {
				String fn = FileUtils.normalizePath(anImageFile.getAbsolutePath());
				MapEntry me = entries.get(fn);
				if (me == null) return null;
				// If the size or modification time has changed since the entry was stored, the
				// entry is stale: it is removed and null is returned, so the caller must compute
				// the identities again.
				if (me.size != anImageFile.length() || me.modifiedMillis != anImageFile.lastModified()) {
					entries.remove(fn);
					return null;
				}
				me.used = true;
				// A one-element array means both identities are equal; in a two-element array the
				// second slot is null when no ddc4000 identity was stored.
				if (me.ddc4000Identity!=null && me.defaultIdentity.equals(me.ddc4000Identity))
					return new ImageIdentity[] { me.defaultIdentity };
				return new ImageIdentity[] { me.defaultIdentity, me.ddc4000Identity };
			}
			return null;
		}
		
		
		/**
		 * Get image identities of an image file.
		 * Note that the file size and modified date is not checked.
		 * 
		 * @param aNormalizedFileName Normalized filename of the image.
		 * @return {@code ImageIdentity[1]} if both identities are equal, otherwise {@code ImageIdentity[2]}
		 * (the second element may be {@code null}).
		 * If no image identity is found, {@code null} is returned.
		 */
		public ImageIdentity[] getIdentities(String aNormalizedFileName) {
			if (aNormalizedFileName == null || aNormalizedFileName.isEmpty()) return null;
			MapEntry me = entries.get(aNormalizedFileName);
			if (me == null) return null;
			// Marks the entry for save(..., true), the same as the File variant.
			me.used = true;
			if (me.ddc4000Identity!=null && me.defaultIdentity.equals(me.ddc4000Identity)) {
				return new ImageIdentity[] { me.defaultIdentity };
			}
			return new ImageIdentity[] { me.defaultIdentity, me.ddc4000Identity };
		}
		
		
		/**
		 * Save map to the file where it is loaded. 
		 * 
		 * @throws IOException
		 */
		public void save(boolean anOnlyUsedEntries) throws IOException {
			if (mapFile == null) throw new NullPointerException();
			save(mapFile, anOnlyUsedEntries);
		}
		
		
		/**
		 * Save map to a file. Deletes the file if the map is empty.
		 * 
		 * @param aSaveFile
		 * @param anOnlyUsedEntries If {@code true} only map entries that are previously read are saved.
		 * @throws IOException
		 */
		public void save(File aSaveFile, boolean anOnlyUsedEntries) throws IOException {
			boolean written = false;
			// An empty map opens no file, so in that case an existing file is only deleted below.
			if (!entries.isEmpty()) {
				FileOutputStream os = new FileOutputStream(aSaveFile);
				try {
					written = save(os, anOnlyUsedEntries);
				} finally {
					os.close();
				}
			}
			// written is false only when the map has no entries, and then the old file is removed.
			if (!written) aSaveFile.delete();
		}
		
		
		/**
		 * Save map to an output stream
		 * 
		 * @param anOutputStream
		 * @param anOnlyUsedEntries If {@code true} only map entries that are previously read are saved.
		 * @return {@code true} when the map isn't empty and an output has been written
		 * @throws IOException
		 */
		public boolean save(OutputStream anOutputStream, boolean anOnlyUsedEntries) throws IOException {
			if (entries.isEmpty()) return false;
			OutputStreamWriter ow = new OutputStreamWriter(anOutputStream, "UTF-8");
			StringBuilder sb = new StringBuilder(80);
			for (java.util.Map.Entry<String,MapEntry> me : entries.entrySet()) {
				MapEntry entry = me.getValue();
				// Loaded entries start unused, so with anOnlyUsedEntries only entries set or
				// looked up since loading are written.
				if (anOnlyUsedEntries && !entry.used) continue;
				sb.setLength(0);
				// Line format is path;size;modifiedMillis;defaultIID with an optional ;ddc4000IID,
				// e.g. /img/a.png;1024;123456;#IID:640:480:4294967295:123.
				sb.append(me.getKey()).append(';').append(entry.size).append(';').append(entry.modifiedMillis).append(';').append(entry.defaultIdentity.toString());
				if (entry.ddc4000Identity != null) sb.append(';').append(entry.ddc4000Identity.toString());
				sb.append('\n');
				ow.write(sb.toString());
			}
			// The writer is flushed but the stream is not closed; the caller owns it.
			ow.flush();
			return true;
		}
		
		
		/**
		 * Load map from an input stream.
		 * 
		 * @param anInputStream
		 * @throws IOException
		 */
		private void load(InputStream anInputStream) throws IOException {
			InputStreamReader ir = new InputStreamReader(anInputStream, "UTF-8");
			BufferedReader br = new BufferedReader(ir);
			for (;;) {
				String s = br.readLine();
				if (s == null) break;
				try {
					int idx = s.indexOf(';');
					// Lines without the expected separators are skipped, and any parse failure
					// further down is swallowed by the catch, so only that line is dropped.
					if (idx<0) continue;
					String fn = s.substring(0, idx);
					int lastidx = idx+1;
					idx = s.indexOf(';', lastidx);
					if (idx<0) continue;
					long size = Long.parseLong(s.substring(lastidx, idx));
					lastidx = idx+1;
					idx = s.indexOf(';', lastidx);
					long modmillis = Long.parseLong(s.substring(lastidx, idx));
					lastidx = idx+1;
					idx = s.indexOf(';', lastidx);
					ImageIdentity defaultIdent, ddc4000Ident;
					// A fourth ';' marks a ddc4000 identity; IID text uses only colons, so this
					// split is unambiguous.
					if (idx >= 0) {
						defaultIdent = new ImageIdentity(s.substring(lastidx, idx));
						ddc4000Ident = new ImageIdentity(s.substring(idx+1));
					} else {
						defaultIdent = new ImageIdentity(s.substring(lastidx));
						ddc4000Ident = null;
					}
					// Loaded entries stay unused until setIdentities or getIdentities touches
					// them.
					entries.put(fn, new MapEntry(size, modmillis, defaultIdent, ddc4000Ident, false));
				} catch (Exception exc) {
				}
			}
		}
	}
}
