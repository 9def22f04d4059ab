/*
 * Static helpers for StAX processing: reader and writer factories, navigation that skips to the
 * next tag or over a whole element, a start-tag check, and typed attribute getters. The getters
 * look up attributes of the current start element by local name without a namespace check. A
 * missing, malformed or out-of-range value gives a default instead of an exception. XmlScanner
 * builds on the reader factory and on skipToNextTag.
 */
package de.tellara.kup.util;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public class XmlUtils
{
    /** Name of encoding in use by {@link #newXMLStreamWriter(OutputStream)} */
    public static final String XML_ENCODING = "UTF-8";

    /**
     * Skip all children of the current element in {@link XMLStreamReader}. Call
     * {@link XMLStreamReader#next()} until an {@link XMLStreamConstants#END_ELEMENT} tag was found
     * at same depth.
     * 
     * @param aReader current tracked stream
     * @throws XMLStreamException Unexpected end of stream
     */
    public static void skipChilds(XMLStreamReader aReader) throws XMLStreamException
    {
        // readability ...
        final XMLStreamReader r = aReader;

        // The reader must stand on the start tag whose children are to be skipped.
        if (r.getEventType() != XMLStreamConstants.START_ELEMENT)
            throw new IllegalArgumentException("bad event type in first element");

        String name = r.getLocalName();

        // Depth of elements opened since the start tag; an end tag seen at depth zero closes the
        // starting element itself.
        int recurscnt = 0;

        for (;;)
        {
            if (!r.hasNext())
                throw new XMLStreamException("stream incomplete");

            int evtype = r.next();
            // Starting on <a> in <a><b/><c></c></a>: <b> raises the depth to 1 and its end lowers
            // it to 0, <c> does the same, and </a> arrives at depth 0 and ends the loop.
            if (evtype == XMLStreamConstants.START_ELEMENT)
                recurscnt++;
            else if (evtype == XMLStreamConstants.END_ELEMENT)
            {
                if (recurscnt > 0)
                    recurscnt--;
                else
                {
                    // Afterwards the reader stands on the element's END_ELEMENT, so the caller's
                    // next next() continues with whatever follows it.
                    if (!name.equals(r.getLocalName()))
                        throw new XMLStreamException("tag structure error");

                    break;
                }
            }
        }
    }

    /**
     * To skip whitespace and other junk
     * 
     * @param reader read input
     * @return next event (either {@link XMLStreamConstants#START_ELEMENT} or
     *         {@link XMLStreamConstants#END_ELEMENT}).
     * @throws XMLStreamException
     */
    public static int skipToNextTag(XMLStreamReader reader) throws XMLStreamException
    {
        // Character data, comments and other events are skipped; reaching the end of the stream
        // before a tag throws rather than returning.
        for (;;)
        {
            if (!reader.hasNext())
                throw new XMLStreamException("stream incomplete");

            int evtype = reader.next();
            if (evtype == XMLStreamConstants.START_ELEMENT || evtype == XMLStreamConstants.END_ELEMENT)
                return evtype;
        }
    }

    /**
     * Checks that the reader stands on a start tag and, if aTagName is not null, that its local
     * name equals it; returns the actual name, so a null aTagName accepts any tag and reports
     * which one it was.
     */
    public static String checkStart(XMLStreamReader aReader, String aTagName)
            throws XMLStreamException
    {
        if (aReader.getEventType() != XMLStreamConstants.START_ELEMENT)
            throw new XMLStreamException("Bad event type in first element");
        String tn = aReader.getLocalName();
        if (aTagName != null && !aTagName.equals(tn))
            throw new XMLStreamException("Tag structure error");
        return tn;
    }

    public static XMLStreamReader newXMLStreamReader(InputStream anIn) throws XMLStreamException
    {
        // A new factory on every call, so the settings below apply to every reader created here.
        XMLInputFactory factory = XMLInputFactory.newInstance();
        // neither DTDs nor external entities are processed
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        return factory.createXMLStreamReader(anIn);
    }

    /**
     * Creates a UTF-8 writer and writes the document start at once, so callers begin with the root
     * element and must end the document themselves.
     */
    public static XMLStreamWriter newXMLStreamWriter(OutputStream anOut) throws XMLStreamException
    {
        XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(anOut,
                XmlUtils.XML_ENCODING);
        w.writeStartDocument(XmlUtils.XML_ENCODING, null);
        return w;
    }

    /**
     * Read method for attributes. Must be called directly after {@code next} call. Exclusively
     * attributes with name {@code anAttributeName} are read as integer.
     * 
     * @param aReader stream reader to use
     * @param anAttributeName attribute name
     * @param aDefaultValue return value in case of an invalid attribute or if attribute was not
     *            found
     * @return attribute value or {@code aDefaultValue}
     */
    public static int getAttributeAsInt(XMLStreamReader aReader, String anAttributeName,
            int aDefaultValue)
    {
        // Uses the full int range, so only an absent attribute or a non-number leads to the
        // default.
        return getAttributeAsInt(aReader, anAttributeName, Integer.MIN_VALUE, Integer.MAX_VALUE,
                aDefaultValue);
    }

    /**
     * Read method for attributes. Must be called directly after {@code next} call. Exclusively
     * attributes with name {@code anAttributeName} are read as natural value (non-negative
     * integer).
     * 
     * @param aReader stream reader to use
     * @param anAttributeName attribute name
     * @param aDefaultValue return value in case of an invalid attribute or if attribute was not
     *            found
     * @return attribute value or {@code aDefaultValue}
     */
    public static int getAttributeAsNatural(XMLStreamReader aReader, String anAttributeName,
            int aDefaultValue)
    {
        // Lower bound 0: a value of "-5" yields the default rather than -5.
        return getAttributeAsInt(aReader, anAttributeName, 0, Integer.MAX_VALUE, aDefaultValue);
    }

    /**
     * Generic read method for attributes. Must be called directly after {@code next} call.
     * Exclusively attributes with name {@code anAttributeName} are read as integer between
     * {@code aMinValue} and {@code aMaxValue}.
     * 
     * @param aReader stream reader to use
     * @param anAttributeName attribute name
     * @param aMinValue
     * @param aMaxValue
     * @param aDefaultValue return value in case of an invalid attribute or if attribute was not
     *            found
     * @return attribute value or {@code aDefaultValue}
     */
    public static int getAttributeAsInt(XMLStreamReader aReader, String anAttributeName,
            int aMinValue, int aMaxValue, int aDefaultValue)
    {
        if (anAttributeName == null)
            return aDefaultValue;

        // A null namespace URI makes the lookup match the local name without checking the
        // namespace.
        String s = aReader.getAttributeValue(null, anAttributeName);
        if (s == null)
            return aDefaultValue;

        try
        {
            // Empty strings, values outside the int range and text with spaces fail to parse and
            // give the default; " 7" is not trimmed and therefore fails.
            int i = Integer.parseInt(s);
            // Both bounds are inclusive: with 0 to 10, "10" is returned and "11" gives the
            // default.
            if (i < aMinValue || i > aMaxValue)
                return aDefaultValue;

            return i;
        } catch (NumberFormatException exc)
        {
        }

        return aDefaultValue;
    }

    /**
     * Read method for attributes. Must be called directly after {@code next} call. Exclusively
     * attributes with name {@code anAttributeName} are read as long.
     * 
     * @param aReader stream reader to use
     * @param anAttributeName attribute name
     * @param aDefaultValue return value in case of an invalid attribute or if attribute was not
     *            found
     * @return attribute value or {@code aDefaultValue}
     */
    public static long getAttributeAsLong(XMLStreamReader aReader, String anAttributeName,
            long aDefaultValue)
    {
        return getAttributeAsLong(aReader, anAttributeName, Long.MIN_VALUE, Long.MAX_VALUE,
                aDefaultValue);
    }

    /**
     * Generic read method for attributes. Must be called directly after {@code next} call.
     * Exclusively attributes with name {@code anAttributeName} are read as long between
     * {@code aMinValue} and {@code aMaxValue}.
     * 
     * @param aReader stream reader to use
     * @param anAttributeName attribute name
     * @param aMinValue minimal value
     * @param aMaxValue maximal value
     * @param aDefaultValue return value in case of an invalid attribute or if attribute was not
     *            found
     * @return attribute value or {@code aDefaultValue}
     */
    public static long getAttributeAsLong(XMLStreamReader aReader, String anAttributeName,
            long aMinValue, long aMaxValue, long aDefaultValue)
    {
        if (anAttributeName == null)
            return aDefaultValue;

        String s = aReader.getAttributeValue(null, anAttributeName);
        if (s == null)
            return aDefaultValue;

        try
        {
            // Same rules as the int variant, with the long range: unparsable text and values
            // outside the bounds give the default.
            long l = Long.parseLong(s);
            if (l < aMinValue || l > aMaxValue)
                return aDefaultValue;

            return l;
        } catch (NumberFormatException exc)
        {
        }

        return aDefaultValue;
    }

    /**
     * Read method for attributes. Must be called directly after {@code next} call. Exclusively
     * attributes with name {@code anAttributeName} and {@code "true"} or {@code "false"} are read
     * as boolean, while other values or the absence of this attribute are returned as
     * {@code aDefaultValue}.
     * 
     * @param aReader stream reader to use
     * @param anAttributeName attribute name
     * @param aDefaultValue return value in case of an invalid attribute or if attribute was not
     *            found
     * @return attribute value or {@code aDefaultValue}
     */
    public static boolean getAttributeAsBool(XMLStreamReader aReader, String anAttributeName,
            boolean aDefaultValue)
    {
        if (anAttributeName == null)
            return aDefaultValue;

        String s = aReader.getAttributeValue(null, anAttributeName);
        // A missing attribute gives null, which equalsIgnoreCase treats as no match, so the
        // default is returned; matching ignores case.
        if (Strings.TRUE.equalsIgnoreCase(s))
            return true;
        if (Strings.FALSE.equalsIgnoreCase(s))
            return false;

        return aDefaultValue;
    }

    /**
     * Read method for attributes. Must be called directly after {@code next} call. Exclusively
     * attributes with name {@code anAttributeName} and {@code "true"} or {@code "false"} are read
     * as boolean, while other values or the absence of this attribute are returned as
     * {@code null}.
     * 
     * @param aReader stream reader to use
     * @param anAttributeName attribute name
     * @return attribute value or {@code null}
     */
    public static Boolean getAttributeAsBoolean(XMLStreamReader aReader, String anAttributeName)
    {
        if (anAttributeName == null)
            return null;

        String s = aReader.getAttributeValue(null, anAttributeName);
        // Three-valued result: Boolean true or false, or null when the attribute is absent or
        // holds neither word.
        if (Strings.TRUE.equalsIgnoreCase(s))
            return true;
        if (Strings.FALSE.equalsIgnoreCase(s))
            return false;

        return null;
    }

    /**
     * Read method for attributes. Must be called directly after {@code next} call. Exclusively
     * attributes with name {@code anAttributeName} are read as String.
     * 
     * @param aReader stream reader to use
     * @param anAttributeName attribute name
     * @param aDefaultValue return value in case of an invalid attribute or if attribute was not
     *            found
     * @return attribute value or {@code aDefaultValue}
     */
    public static String getAttributeAsString(XMLStreamReader aReader, String anAttributeName,
            String aDefaultValue)
    {
        if (anAttributeName == null)
            return aDefaultValue;

        String s = aReader.getAttributeValue(null, anAttributeName);
        // An attribute that is present with an empty value returns the empty string, not the
        // default.
        if (s != null)
            return s;

        return aDefaultValue;
    }

    /**
     * Read method for attributes. Must be called directly after {@code next()} call and is same as
     * {@link #getAttributeAsString(XMLStreamReader, String, String)}, but the attributes are
     * separated into single objects with respect to the separators specified in
     * {@code aSeparator}. The {@code StringTokenizer} is used for the details of this segmentation.
     * 
     * @param aReader stream reader to use
     * @param anAttributeName attribute name
     * @param aSeparator separator characters may be used
     * @return value of attribute or {@code null}
     */
    public static String[] getAttributeAsStringArray(XMLStreamReader aReader,
            String anAttributeName, String aSeparator)
    {
        if (anAttributeName == null)
            return null;

        String s = aReader.getAttributeValue(null, anAttributeName);
        if (s == null)
            return null;

        // An empty value gives one empty element rather than an empty array, so callers can tell
        // it apart from an absent attribute, which gives null.
        if (s.isEmpty())
            return new String[] { "" };

        // Comma is the default separator; every character in aSeparator counts as a separator on
        // its own.
        if (aSeparator == null)
            aSeparator = ",";

        // StringTokenizer drops empty tokens and does not trim: "a,,b" gives a and b, " a" keeps
        // its space, and ",," gives an empty array.
        StringTokenizer st = new StringTokenizer(s, aSeparator);
        ArrayList<String> al = new ArrayList<String>();

        while (st.hasMoreTokens())
            al.add(st.nextToken());

        return al.toArray(new String[al.size()]);
    }


}
