/*
 * Reads only the start tag of an XML file's first element. scanFile checks the file, opens a
 * stream and a StAX reader from XmlUtils, skips to the first start tag, hands the reader to the
 * subclass's scanAttributes and then closes both resources. Subclasses implement scanAttributes
 * and call scanFile. The root tag name is not checked here, so a subclass that needs a specific
 * root must check it itself, for example with XmlUtils.checkStart.
 */
package de.tellara.kup.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Several file related scanners for XML files must execute the following steps:
 * <ul>
 * <li>create a {@link FileInputStream} to the reference file,
 * <li>create a {@link XMLStreamReader} to handle the opened {@link FileInputStream}.
 * <li>fetch the attributes of root tag
 * <li>close the {@link XMLStreamReader}.
 * <li>close the {@link FileInputStream}.
 * </ul>
 * 
 * This class will generalize these steps, but not checking the root element. This allows to reuse
 * this class also for files with specific root tags.
 */
public abstract class XmlScanner
{
    /**
     * Scans the specified file and calls the method {@link #scanAttributes(XMLStreamReader)} for
     * attributes of the XML root tag.
     * 
     * @throws IOException File is not readable
     * @throws XMLStreamException Error in the file layout
     */
    protected final void scanFile(File aFile) throws IOException, XMLStreamException
    {
        // Rejects directories, missing files and unreadable files with an IOException before any
        // stream is opened.
        if (!aFile.isFile() || !aFile.canRead())
            throw new IOException("not a file");

        FileInputStream in = null;
        XMLStreamReader r = null;
        try
        {
            in = new FileInputStream(aFile);
            r = XmlUtils.newXMLStreamReader(in);
            for (;;)
            {
                // An input that is already exhausted fails here with the file path in the message.
                if (!r.hasNext())
                    throw new XMLStreamException("empty XML-file: " + aFile.getPath());

                // Only a start tag ends the loop; an end tag returned by skipToNextTag sends it
                // round again.
                if (XmlUtils.skipToNextTag(r) == XMLStreamConstants.START_ELEMENT)
                {
                    scanAttributes(r);

                    break;
                }
            }
        } finally
        {
            // The reader is closed before the stream it reads from; closing an XMLStreamReader
            // does not close its input source, so both closes are needed. Close failures are
            // ignored so they cannot hide an exception from the try block.
            if (r != null)
                try
                {
                    r.close();
                } catch (Exception exc)
                {
                }

            if (in != null)
                try
                {
                    in.close();
                } catch (Exception exc)
                {
                }
        }
    }

    /**
     * Called with the reader positioned on the {@link XMLStreamConstants#START_ELEMENT} of the
     * root tag to scan its attributes.
     * 
     * @param aReader stream reader allocated by {@link #scanFile(File)}
     * @throws XMLStreamException
     */
    protected abstract void scanAttributes(XMLStreamReader aReader) throws XMLStreamException;

}
