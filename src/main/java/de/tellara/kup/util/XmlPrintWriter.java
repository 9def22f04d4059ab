/*
 * Writes XML text to a character stream by extending PrintWriter with escaping methods. The
 * writeXml family sends every character through writeXml(int), which turns markup characters into
 * entity references and control characters into numeric references. The writeStr family only
 * backslash-escapes quotes and backslashes. Constructors choose the target stream and record an
 * encoding name that printXmlStart later puts into the declaration. All output goes through the
 * inherited write methods, so I/O failures are reported only through checkError(), and the string
 * and array variants clamp their range to the source and write nothing for null.
 */
package de.tellara.kup.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

/**
 * A simpleminded XML writer based on {@link PrintWriter}. It writes strings to a character
 * stream, escaping special characters as required by XML.
 * 
 * <p>
 * Like a {@link PrintWriter} it swallows {@link java.io.IOException}s; {@link #checkError()} can
 * be used to check for them.
 */
public final class XmlPrintWriter extends PrintWriter
{
    /** String XML start first part */
    public static final String XML_START1 = "<?xml version=\"1.0\" encoding=\"";

    /** String XML start second part */
    public static final String XML_START2 = "\"?>";

    /**
     * Encoding used by the constructors that take no charset name, both for the file stream and
     * for the declared encoding.
     */
    public static final String DEFAULT_CHARSET = "UTF-8";

    /** Name of encoding written by {@link #printXmlStart()}. */
    private String encoding;

    /**
     * Creates a new XML writer with specified UTF-8 encoded file.
     * 
     * @param aFileName filename
     * @throws FileNotFoundException
     */
    public XmlPrintWriter(String aFileName) throws FileNotFoundException
    {
        // Delegates to the File-based constructor so both kinds of caller share one way of opening
        // the UTF-8 stream; a null name is passed on as a null File instead of being converted.
        this(aFileName != null ? new File(aFileName) : null);
    }

    /**
     * Creates a new XML writer with specified UTF-8 encoded file.
     * 
     * @param aFile file to generate
     * @throws FileNotFoundException
     */
    public XmlPrintWriter(File aFile) throws FileNotFoundException
    {
        // PrintWriter needs some writer at construction; this StringWriter only satisfies the
        // superclass and is replaced below before anything is written.
        super(new StringWriter()); // just passed to central output field of PrintWriter

        try
        {
            // Both the output field and the lock are replaced so that output goes to the buffered
            // file writer and PrintWriter's synchronized methods lock on that same object rather
            // than on the discarded StringWriter.
            lock = out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(aFile),
                    DEFAULT_CHARSET));
        } catch (UnsupportedEncodingException exc)
        {
            exc.printStackTrace();
            // The checked encoding exception is wrapped because this constructor only declares
            // FileNotFoundException.
            throw new IllegalStateException(exc); // Will never happen if parameter "UTF-8" is valid
        }

        // Keeps the declaration written by printXmlStart consistent with the charset given to the
        // OutputStreamWriter above.
        encoding = DEFAULT_CHARSET;
    }

    /**
     * Creates a new XML writer with specified file and character set encoding.
     * 
     * @param aFileName filename
     * @param aCharsetName Name of a supported CharsetDecoder charset;
     * @throws FileNotFoundException
     * @throws UnsupportedEncodingException Unsupported character encoding
     */
    public XmlPrintWriter(String aFileName, String aCharsetName) throws FileNotFoundException,
            UnsupportedEncodingException
    {
        this(aFileName != null ? new File(aFileName) : null, aCharsetName);
    }

    /**
     * Creates a new XML writer with specified file and character set encoding.
     * 
     * @param aFile file to generate
     * @param aCharsetName Name of a supported CharsetDecoder charset;
     * @throws FileNotFoundException
     * @throws UnsupportedEncodingException Unsupported character encoding
     */
    public XmlPrintWriter(File aFile, String aCharsetName) throws FileNotFoundException,
            UnsupportedEncodingException
    {
        // PrintWriter opens the file with the named charset itself and throws
        // UnsupportedEncodingException for an unknown name, before the name is stored here.
        super(aFile, aCharsetName);

        encoding = aCharsetName;
    }

    /**
     * Creates a new XML writer, with the given writer as text-stream.
     * 
     * @param aWriter text stream
     */
    public XmlPrintWriter(Writer aWriter)
    {
        super(aWriter);
        // The real encoding of aWriter is not known here, so the declaration always names UTF-8
        // whatever the writer produces.
        encoding = DEFAULT_CHARSET;
    }

    /**
     * This method should behave like {@link PrintWriter#write(int)}, but on behalf the XML
     * restrictions special characters are converted into entity reference symbols ({@code lt},
     * {@code gt}, {@code quot}, {@code amp}) and characters below {@literal 0x20} are re-written
     * as two-digit decimal character references.
     * 
     * <p>
     * Negative integer values will be ignored.
     * 
     * <p>
     * If an {@link java.io.IOException} occurs, this stream is marked as having an error and the
     * {@link #checkError()} method can be used to check for it.
     * 
     * @param c converted char
     */
    public void writeXml(int c)
    {
        // Negative values cannot be characters and are dropped without writing anything or setting
        // the error flag.
        if (c < 0)
            return;

        // Only these four characters become named entities; the apostrophe is written unchanged,
        // so values belong in double quotes as writeAttribute writes them.
        if (c == '<')
            write("&lt;");
        else if (c == '>')
            write("&gt;");
        else if (c == '"')
            write("&quot;");
        else if (c == '&')
            write("&amp;");
        else if (c < 0x20)
        {
            // Control characters, including tab, newline and carriage return, become two-digit
            // decimal references: c = 9 gives '0'+0 and '0'+9, so &#09;, and c = 31 gives &#31;.
            write('&');
            write('#');
            write('0' + c / 10);
            write('0' + c % 10);
            write(';');
        } else  
            write(c);
    }

    /**
     * Write all specified characters to the underlying output character stream, following the
     * rules of {@link #writeXml(int)}.
     * 
     * <p>
     * If an {@link java.io.IOException} occurs, this stream is marked as having an error and the
     * {@link #checkError()} method can be used to check for it.
     * 
     * @param cbuf buffer of characters
     */
    public void writeXml(char[] cbuf)
    {
        if (cbuf == null)
            return;

        // Delegates with the full array range, so an empty array writes nothing.
        writeXml(cbuf, 0, cbuf.length);
    }

    /**
     * Write a portion of an array of characters to the underlying output character stream,
     * following the rules of {@link #writeXml(int)}.
     * 
     * <p>
     * If an {@link java.io.IOException} occurs, this stream is marked as having an error and the
     * {@link #checkError()} method can be used to check for it.
     * 
     * @param cbuf buffer of characters
     * @param off offset of start character
     * @param len number of characters to write
     */
    public void writeXml(char[] cbuf, int off, int len)
    {
        if (cbuf == null)
            return;

        int clen = cbuf.length;
        // An offset at or beyond the end writes nothing instead of throwing.
        if (off >= clen)
            return;

        // Clamps the count to the remaining characters: with a length of 5, off 3 and len 10 give
        // len 2.
        if (off + len > clen)
            len = clen - off;

        // A zero or negative len ends the loop at once without writing.
        while (len-- > 0)
            writeXml(cbuf[off++]);
    }

    /**
     * Writes a string to the underlying output character stream, following the rules of
     * {@link #writeXml(int)}.
     * 
     * <p>
     * If an {@link java.io.IOException} occurs, this stream is marked as having an error and the
     * {@link #checkError()} method can be used to check for it.
     * 
     * @param str source string
     */
    public void writeXml(String str)
    {
        if (str == null)
            return;

        writeXml(str, 0, str.length());
    }

    /**
     * 
     * Writes a portion of a string to the underlying output character stream, following the rules
     * of {@link #writeXml(int)}.
     * 
     * <p>
     * If an {@link java.io.IOException} occurs, this stream is marked as having an error and the
     * {@link #checkError()} method can be used to check for it.
     * 
     * @param str source string
     * @param off offset of start character
     * @param len number of characters to write
     */
    public void writeXml(String str, int off, int len)
    {
        if (str == null)
            return;

        int slen = str.length();
        if (off >= slen)
            return;

        // Same clamping as the array variant: for "abcdef", off 4 and len 9 write only "ef", each
        // character escaped.
        if (off + len > slen)
            len = slen - off;

        while (len-- > 0)
            writeXml(str.charAt(off++));
    }

    /**
     * Write the specified {@code aName} as an attribute name with specified {@code aValue} to the
     * underlying output character stream, following the rules of {@link #writeXml(int)}. if
     * {@code aName} is {@code null} or empty or {@code aValue} is {@code null}, nothing will be
     * written to the stream. If {@code aName} and {@code aValue} are specified, same as
     * {@code write(' ')}, {@code writeXml(aName)}, {@code write('=')}, {@code write('"')},
     * {@code writeXml(aValue)} and {@code write('"')} will be called.
     * 
     * <p>
     * If an {@link java.io.IOException} occurs, this stream is marked as having an error and the
     * {@link #checkError()} method can be used to check for it.
     * 
     * @param aName name of attribute
     * @param aValue value of attribute
     */
    public void writeAttribute(String aName, String aValue)
    {
        // An empty value still produces an attribute written as name="", while an empty name
        // writes nothing at all.
        if (aName == null || aName.isEmpty() || aValue == null)
            return;

        // The leading space separates the attribute from the tag name or the previous attribute,
        // so callers write the tag name without a trailing space and add '>' after the last
        // attribute.
        write(' ');
        writeXml(aName);
        write('=');
        // The quotes are written raw while the value goes through writeXml, which turns an
        // embedded double quote into &quot; so it cannot end the value early.
        write('"');
        writeXml(aValue);
        write('"');
    }

    /**
     * Prints a specified {@link String}, following the rules of {@link #writeXml(int)}.
     * 
     * <p>
     * If {@link String} is {@code null}, the fragment {@code "null"} will be stored.
     * 
     * <p>
     * If an {@link java.io.IOException} occurs, this stream is marked as having an error and the
     * {@link #checkError()} method can be used to check for it.
     * 
     * @param str string to store
     * @see #print(String)
     * @see #writeXml(String)
     */
    public void printXml(String str)
    {
        // Unlike writeXml(String), which writes nothing for null, null is printed as the text
        // null, matching PrintWriter.print(String).
        if (str == null)
            writeXml("null");
        else
            writeXml(str, 0, str.length());
    }

    /**
     * Prints a specified {@code int} as {@code char} without {@link XmlPrintWriter#writeXml(int)}
     * quoting, but with quotation marks and backslashes escaped by a backslash.
     * 
     * <p>
     * Negative integer values will be ignored.
     * 
     * @param c char to store
     * @see #print(int)
     */
    public void writeStr(int c)
    {
        if (c < 0)
            return;

        // Only the quote and the backslash are escaped, as backslash-quote and as two backslashes;
        // markup and control characters pass through unchanged, so this output is not escaped for
        // XML.
        if (c == '"')
            write("\\\"");
        else if (c == '\\')
            write("\\\\");
        else
            write(c);
    }

    /**
     * Prints a specified subset of {@link String}, following the rules of {@link #writeStr(int)}.
     * 
     * <p>
     * Nothing will be written if {@link String} is {@code null}.
     * 
     * <p>
     * If an {@link java.io.IOException} occurs, this stream is marked as having an error and the
     * {@link #checkError()} method can be used to check for it.
     * 
     * @param str source string
     * @param off offset of start character
     * @param len number of characters to write
     * @see #write(String)
     */
    public void writeStr(String str, int off, int len)
    {
        if (str == null)
            return;

        int slen = str.length();
        if (off >= slen)
            return;

        // Same clamping as writeXml(String, int, int): an offset past the end writes nothing and
        // len is cut to the remaining characters.
        if (off + len > slen)
            len = slen - off;

        while (len-- > 0)
            writeStr(str.charAt(off++));
    }

    /**
     * Prints a specified {@link String} without {@link XmlPrintWriter#writeXml(int)} quoting and
     * without quotation marks.
     * 
     * <p>
     * If {@link String} is {@code null}, the fragment {@code "null"} will be stored.
     * 
     * <p>
     * If an {@link java.io.IOException} occurs, this stream is marked as having an error and the
     * {@link #checkError()} method can be used to check for it.
     * 
     * @param str string to store
     * @see #print(String)
     */
    public void printStr(String str)
    {
        // Null gives the bare text null, neither escaped nor quoted.
        if (str == null)
            write("null");
        else
            writeStr(str, 0, str.length());
    }

    /**
     * Prints a specified {@link String} with quotation marks and without
     * {@link XmlPrintWriter#writeXml(int)} quoting.
     * 
     * <p>
     * If {@link String} is {@code null}, the fragment {@code "null"} will be stored.
     * 
     * <p>
     * If an {@link java.io.IOException} occurs, this stream is marked as having an error and the
     * {@link #checkError()} method can be used to check for it.
     * 
     * @param str string to store
     * @see #print(String)
     * @see #writeStr(String, int, int)
     */
    public void printAsString(String str)
    {
        // Null is written without quotes, so it can be told apart from a quoted string whose
        // content is null.
        if (str == null)
            write("null");
        else
        {
            // The escaping inside writeStr keeps embedded quotes from ending the quoted text
            // early.
            write('"');
            writeStr(str, 0, str.length());
            write('"');
        }
    }

    /**
     * Writes the XML declaration with the stored encoding, e.g. <?xml version="1.0"
     * encoding="UTF-8"?> for the UTF-8 constructors; it must be the first output to be a valid
     * declaration, and no line break follows it.
     */
    public void printXmlStart()
    {
        write(XML_START1);
        // The encoding name goes through writeXml so that a caller-supplied charset name cannot
        // break the declaration.
        writeXml(encoding);
        write(XML_START2);
    }

}
