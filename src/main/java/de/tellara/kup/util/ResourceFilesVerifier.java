/*
 * Loads a signed manifest written by ResourceFilesSigner and checks files against it. The
 * constructor parses the XML and recomputes the hash over each entry's name, size and digest in
 * document order. It compares that hash with the RSA-decrypted signature and throws if they
 * differ, and the accepted entries are kept sorted by name. Later calls map a file to its relative
 * name and compare its length and MD5 digest with the entry. A match is marked verified so it is
 * not hashed again, and a mismatch removes the entry, so that file keeps failing afterwards.
 * Subclasses can extend entries through createEntry.
 */
package de.tellara.kup.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.util.Iterator;

import javax.crypto.Cipher;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class ResourceFilesVerifier {
    static final String TAG_RESOURCE_FILES = "ResourceFiles";

    static final String TAG_SIGNATURE = "Signature";

    static final String TAG_FILE = "File";

    static final String ATTR_NAME = "name";

    static final String ATTR_SIZE = "size";

    /**
     * The second compare argument may be an Entry or a plain name String, so the list can be
     * searched by relative path directly; null entries sort last.
     */
    private static final class EntryList extends SortedArrayList<Entry> {
        @Override
        protected final int compare(Entry elem1, Object elem2) {
            if (elem1 == elem2)
                return 0;
            if (elem1 == null)
                return (elem2 == null) ? 0 : 1;
            if (elem2 == null)
                return -1;
            String otherName;
            if (elem2 instanceof Entry) {
                otherName = ((Entry) elem2).name;
            } else {
                otherName = (String) elem2;
            }
            return Strings.compare(elem1.name, otherName);
        }
    }

    protected static class Entry {
        public final String name;

        public final long size;

        private byte[] digest;

        /**
         * Set once the file's digest has matched; after that only the size is checked again.
         */
        private boolean verified;

        protected Entry(String aName, long aSize) {
            this.name = aName;
            this.size = aSize;
        }

        protected void dispose() {
            this.digest = null;
            this.verified = false;
        }

        public boolean isVerified() {
            return verified;
        }
    }

    protected final File rootDirectory;

    protected final String pathPrefix;

    private final EntryList entries = new EntryList();

    /**
     * MD5 is the digest both the signer and this class use; if it is unavailable, the result is an
     * IllegalStateException.
     */
    protected static MessageDigest createDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
        }
        throw new IllegalStateException();
    }

    public ResourceFilesVerifier(File aRootDirectory, File aManifestFile, RSAPublicKey aPublicKey)
            throws IOException {
        this.rootDirectory = aRootDirectory;
        // The paths of candidate files are normalized the same way before they are compared with
        // this prefix.
        this.pathPrefix =
                new StringBuilder().append(FileUtils.normalizePath(aRootDirectory.getAbsolutePath()))
                        .append('/').toString();
        byte[] sig = null;
        String name;
        long size;
        byte[] sizeBuffer = new byte[8];
        int evtype;
        String tname;
        Entry e;
        FileInputStream fis = null;
        XMLStreamReader reader;
        MessageDigest md = createDigest();
        try {
            fis = new FileInputStream(aManifestFile);
            reader = XmlUtils.newXMLStreamReader(fis);
            // Moves to the first start element; running out of input before any tag counts as a
            // bad file.
            do {
                if (!reader.hasNext())
                    throw new IOException("bad file");
                evtype = XmlUtils.skipToNextTag(reader);
            } while (evtype != XMLStreamReader.START_ELEMENT);
            if (!reader.getLocalName().equals(TAG_RESOURCE_FILES))
                throw new IOException("bad file");
            // Moves past the root start tag to its first child event.
            XmlUtils.skipToNextTag(reader);
            // Each branch must move the reader forward, through skipToNextTag, skipChilds or
            // getElementText, or the loop would spin on the same event.
            while (true) {
                evtype = reader.getEventType();
                if (evtype == XMLStreamReader.START_ELEMENT) {
                    tname = reader.getLocalName();
                    if (tname.equals(TAG_SIGNATURE)) {
                        // A second Signature element makes the manifest invalid.
                        if (sig != null)
                            throw new IOException("double sig");
                        try {
                            Cipher cipher = Cipher.getInstance("RSA");
                            // Decrypting with the public key gives back the hash that the signer
                            // encrypted with its private key.
                            cipher.init(Cipher.DECRYPT_MODE, aPublicKey);
                            sig =
                                    cipher.doFinal(Base64.base64ToByteArray(reader.getElementText()));
                        } catch (Exception exc) {
                            // Crypto errors are turned into IllegalStateException, not
                            // IOException.
                            throw new IllegalStateException(exc);
                        }
                        XmlUtils.skipToNextTag(reader);
                    } else if (tname.equals(TAG_FILE)) {
                        name = FileUtils.normalizePath(reader.getAttributeValue(null, ATTR_NAME));
                        // A missing size reads as -1 and is rejected together with a missing name.
                        size = XmlUtils.getAttributeAsLong(reader, ATTR_SIZE, -1);
                        if (name == null || size < 0)
                            throw new IOException("bad file");
                        // The reader still sits on the File start tag, so an overriding
                        // createEntry can read extra attributes; an entry returned as null is
                        // neither stored nor hashed.
                        e = createEntry(reader, name, size);
                        if (e != null) {
                            e.digest = Base64.base64ToByteArray(reader.getElementText());
                            // Name, 8-byte big-endian size and digest are hashed in the same
                            // layout and order as the signer's save, which is what lets the final
                            // comparison match.
                            md.update(UTF8.toUTF8(name));
                            sizeBuffer[0] = (byte) (size >>> 56);
                            sizeBuffer[1] = (byte) (size >>> 48);
                            sizeBuffer[2] = (byte) (size >>> 40);
                            sizeBuffer[3] = (byte) (size >>> 32);
                            sizeBuffer[4] = (byte) (size >>> 24);
                            sizeBuffer[5] = (byte) (size >>> 16);
                            sizeBuffer[6] = (byte) (size >>> 8);
                            sizeBuffer[7] = (byte) (size >>> 0);
                            md.update(sizeBuffer);
                            md.update(e.digest);
                            entries.add(e);
                        }
                        XmlUtils.skipToNextTag(reader);
                    } else {
                        // Unknown elements are skipped together with their children.
                        XmlUtils.skipChilds(reader);
                    }
                } else if (evtype == XMLStreamReader.END_ELEMENT) {
                    // Only the closing root tag ends the loop; other end tags are stepped over.
                    if (reader.getLocalName().equals(TAG_RESOURCE_FILES))
                        break;
                    XmlUtils.skipToNextTag(reader);
                }
            }
        } catch (XMLStreamException exc) {
            throw new IllegalStateException(exc);
        } finally {
            if (fis != null) {
                fis.close();
                fis = null;
            }
        }
        if (sig == null)
            throw new IOException("no sig");
        // The entries have already been added at this point, but when the hashes differ the
        // constructor throws, so no instance with an unsigned list is ever returned.
        if (!MessageDigest.isEqual(md.digest(), sig))
            throw new IllegalArgumentException();
    }

    public synchronized void dispose() {
        Iterator<Entry> iter = entries.iterator();
        while (iter.hasNext()) {
            iter.next().dispose();
        }
        entries.clear();
    }

    /**
     * Called with the reader on the File start tag, before its text is read.
     */
    protected Entry createEntry(XMLStreamReader aReader, String aName, long aSize)
            throws XMLStreamException {
        return new Entry(aName, aSize);
    }

    /**
     * Returns the entry only once the file has been verified, hashing the file on the first
     * request; a failed check removes the entry through verifyEntry.
     */
    protected final Entry getEntry(File aFile) {
        String path = FileUtils.normalizePath(aFile.getAbsolutePath());
        if (!path.startsWith(pathPrefix))
            return null;
        path = path.substring(pathPrefix.length());
        // The String argument picks the get(Object) overload, a binary search by name, not the
        // index lookup.
        Entry e = entries.get(path);
        if (e == null)
            return null;
        if (e.verified)
            return e;
        if (!verifyEntry(aFile))
            return null;
        return e;
    }

    protected final int getEntryCount() {
        return entries.size();
    }

    /**
     * The index counts in name order, not manifest order.
     */
    protected final Entry getEntry(int anIndex) {
        return entries.get(anIndex);
    }

    protected final void removeEntry(File aFile) {
        String path = FileUtils.normalizePath(aFile.getAbsolutePath());
        if (!path.startsWith(pathPrefix))
            return;
        int idx = entries.findIndexOf(path.substring(pathPrefix.length()));
        if (idx < 0)
            return;
        entries.remove(idx);
    }

    /**
     * A null aDigest means the file is read and hashed here; a given digest is used as it is,
     * which lets getFileData hash bytes it has already read.
     */
    protected final boolean verifyEntry(File aFile, byte[] aDigest) {
        int i;
        FileInputStream fis = null;
        String path = FileUtils.normalizePath(aFile.getAbsolutePath());
        if (!path.startsWith(pathPrefix))
            return false;
        int idx = entries.findIndexOf(path.substring(pathPrefix.length()));
        if (idx < 0)
            return false;
        Entry e = entries.get(idx);
        // The size is compared first, so a file whose length changed fails without being read.
        if (e.size == aFile.length()) {
            if (e.verified)
                return true;
            if (aDigest == null) {
                MessageDigest md = createDigest();
                try {
                    byte[] buf;
                    fis = new FileInputStream(aFile);
                    buf = new byte[4096];
                    while ((i = fis.read(buf)) >= 0) {
                        if (i > 0)
                            md.update(buf, 0, i);
                    }
                } catch (IOException ioe) {
                    /* ignore, wird dann digest fehler */
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException ioe) {
                            /* ignore */
                        }
                        fis = null;
                    }
                }
                aDigest = md.digest();
            }
            if (aDigest != null && MessageDigest.isEqual(e.digest, aDigest)) {
                e.verified = true;
                return true;
            }
        }
        // Any mismatch drops the entry, so later lookups of this file fail without hashing it
        // again.
        entries.remove(idx);
        return false;
    }

    public final synchronized boolean verifyEntry(File aFile) {
        return verifyEntry(aFile, null);
    }

    /**
     * Three states: FALSE for a file outside the root, not listed, or changed in size (that entry
     * is also removed); TRUE once verified; null when the file is listed with matching size but
     * not hashed yet.
     */
    public final synchronized Boolean getVerifyState(File aFile) {
        String path = FileUtils.normalizePath(aFile.getAbsolutePath());
        if (!path.startsWith(pathPrefix))
            return Boolean.FALSE;
        int idx = entries.findIndexOf(path.substring(pathPrefix.length()));
        if (idx < 0)
            return Boolean.FALSE;
        Entry e = entries.get(idx);
        if (e.size != aFile.length()) {
            entries.remove(idx);
            return Boolean.FALSE;
        }
        if (entries.get(idx).verified)
            return Boolean.TRUE;
        return null;
    }

    /**
     * Reads the file once and verifies those same bytes, so the returned data is the data that was
     * checked, unless the file was already verified before.
     */
    public final synchronized byte[] getFileData(File aFile) {
        Boolean verifyState = getVerifyState(aFile);
        // Identity comparison works because getVerifyState returns only the Boolean constants or
        // null.
        if (verifyState == Boolean.FALSE)
            return null;
        byte[] data = FileUtils.getFileData(aFile);
        if (data == null || verifyState == Boolean.TRUE)
            return data;
        // The digest of the bytes already read is passed in, so verifyEntry does not read the file
        // again.
        if (!verifyEntry(aFile, createDigest().digest(data)))
            return null;
        return data;
    }
}
