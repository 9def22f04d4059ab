/*
 * Builds a signed manifest for files under a root directory. addFile is called once per file and
 * records the file's path relative to the root, its length, a digest of its contents and optional
 * extra attributes. save then hashes the name, size and digest of every entry in the order they
 * were added, encrypts that hash with the RSA private key as a signature, and writes the signature
 * and one File element per entry as XML. ResourceFilesVerifier reads this format back and must
 * hash the same fields in the same order.
 */
package de.tellara.kup.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.interfaces.RSAPrivateKey;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class ResourceFilesSigner {
    private final File rootDirectory;

    private final String pathPrefix;

    private final RSAPrivateKey privateKey;

    protected static final class Entry {
        String name;

        long size;

        byte[] digest;

        String[] props;
    }

    private final ArrayList<Entry> entries = new ArrayList<Entry>();

    public ResourceFilesSigner(File aRootDirectory, RSAPrivateKey aPrivateKey) {
        this.rootDirectory = aRootDirectory;
        // The prefix ends with a separator, so only paths inside the root match, and the text
        // after the prefix is the relative name.
        this.pathPrefix = new StringBuilder().append(aRootDirectory.getAbsolutePath())
                .append(File.separator).toString();
        this.privateKey = aPrivateKey;
    }

    public final void addFile(File aFile) throws IOException {
        // Directories and missing paths are rejected before any reading.
        if (!aFile.isFile())
            throw new FileNotFoundException();
        String path = aFile.getAbsolutePath();
        if (!path.startsWith(pathPrefix))
            throw new IllegalArgumentException(new StringBuilder().append(path)
                    .append(" is not child of ").append(pathPrefix).toString());
        byte[] buf = FileUtils.getFileData(aFile);
        if (buf == null)
            throw new IOException();
        // Subclass hooks: properties taken from the file win, and the file contents are asked only
        // if none come back; here both return null.
        String[] props = getPropertiesFromFile(aFile);
        if (props == null) {
            props = getPropertiesFromData(buf);
        }
        MessageDigest md = ResourceFilesVerifier.createDigest();
        md.update(buf);
        Entry e = new Entry();
        // The relative name is normalized so that it matches the names the verifier computes with
        // the same normalization.
        e.name = FileUtils.normalizePath(path.substring(pathPrefix.length()));
        e.size = aFile.length();
        e.digest = md.digest();
        e.props = props;
        entries.add(e);
    }

    protected String[] getPropertiesFromFile(File aFile) {
        return null;
    }

    protected String[] getPropertiesFromData(byte[] aData) {
        return null;
    }

    public final void save(File aManifestFile) throws IOException {
        // An empty manifest is refused, so a signature always covers at least one file.
        if (entries.isEmpty())
            throw new IllegalStateException();
        MessageDigest md = ResourceFilesVerifier.createDigest();
        byte[] sizeBuffer = new byte[8];
        for (Entry e : entries) {
            md.update(UTF8.toUTF8(e.name));
            // The size goes into the hash as 8 bytes big-endian, e.g. 300 becomes 00 00 00 00 00
            // 00 01 2C; the verifier builds exactly the same bytes.
            sizeBuffer[0] = (byte) (e.size >>> 56);
            sizeBuffer[1] = (byte) (e.size >>> 48);
            sizeBuffer[2] = (byte) (e.size >>> 40);
            sizeBuffer[3] = (byte) (e.size >>> 32);
            sizeBuffer[4] = (byte) (e.size >>> 24);
            sizeBuffer[5] = (byte) (e.size >>> 16);
            sizeBuffer[6] = (byte) (e.size >>> 8);
            sizeBuffer[7] = (byte) (e.size >>> 0);
            md.update(sizeBuffer);
            md.update(e.digest);
        }
        byte[] sig;
        try {
            // Encrypting the digest with the private key acts as the signature; the verifier
            // decrypts it with the matching public key and compares it with its own hash.
            Cipher cipher = Cipher.getInstance("RSA");
            cipher.init(Cipher.ENCRYPT_MODE, privateKey);
            sig = cipher.doFinal(md.digest());
        } catch (Exception exc) {
            throw new IllegalStateException(exc);
        }
        FileOutputStream fos = null;
        try {
            XMLStreamWriter writer;
            fos = new FileOutputStream(aManifestFile);
            writer = XmlUtils.newXMLStreamWriter(fos);
            writer.writeStartElement(ResourceFilesVerifier.TAG_RESOURCE_FILES);
            writer.writeStartElement(ResourceFilesVerifier.TAG_SIGNATURE);
            writer.writeCharacters(Base64.byteArrayToBase64(sig));
            writer.writeEndElement();
            for (Entry e : entries) {
                writer.writeStartElement(ResourceFilesVerifier.TAG_FILE);
                writer.writeAttribute(ResourceFilesVerifier.ATTR_NAME, e.name);
                writer.writeAttribute(ResourceFilesVerifier.ATTR_SIZE, String.valueOf(e.size));
                if (e.props != null) {
                    int cnt = e.props.length;
                    // props holds flat name/value pairs, and i walks over the values; with length
                    // 5, pairs 0/1 and 2/3 are written and the trailing name at index 4 is
                    // dropped.
                    for (int i = 1; i < cnt; i += 2) {
                        writer.writeAttribute(e.props[i - 1], e.props[i]);
                    }
                }
                // The file digest becomes the element text, after all attributes have been
                // written.
                writer.writeCharacters(Base64.byteArrayToBase64(e.digest));
                writer.writeEndElement();
            }
            writer.writeEndElement();
            writer.writeEndDocument();
            writer.flush();
            writer.close();
        } catch (XMLStreamException xe) {
            throw new IOException(xe);
        } finally {
            // XMLStreamWriter.close does not close the underlying stream, so the stream is closed
            // here, even when writing failed.
            if (fos != null) {
                fos.close();
                fos = null;
            }
        }
    }
}
