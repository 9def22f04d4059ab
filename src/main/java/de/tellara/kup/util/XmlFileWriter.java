/*
 * Writes XML text to a file through an OutputStreamWriter and emits the XML declaration as soon as
 * the file is opened. The writeXml overloads escape markup characters. The char-array and String
 * overloads clamp their range and pass each character to writeXml(int), which does the escaping.
 * Plain write calls stay available for markup that must not be escaped.
 */
package de.tellara.kup.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public final class XmlFileWriter extends OutputStreamWriter
{
  public static final String XML_START = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
  public static final String DEFAULT_CHARSET = "UTF-8";
  

  public XmlFileWriter(String aFileName) throws IOException
  {
    this(aFileName, DEFAULT_CHARSET);
  }


  public XmlFileWriter(File aFile) throws IOException
  {
    this(aFile, DEFAULT_CHARSET);
  }


  public XmlFileWriter(String aFileName, String aCharsetName) throws IOException
  {
    // A null name becomes a null File, which the FileOutputStream constructor rejects with a
    // NullPointerException.
    this((aFileName != null)  ?  new File(aFileName)  :  null, aCharsetName);
  }
  

  public XmlFileWriter(File aFile, String aCharsetName) throws IOException
  {
    // Opening the stream creates or truncates the file. The declaration is written before any
    // caller output, so callers must not write their own. It names the charset the file is written in.
    super(new FileOutputStream(aFile), aCharsetName);
    write(XML_START.replace(DEFAULT_CHARSET, aCharsetName));
  }
  
  
  /**
   * Escapes one character code: '<' becomes "&lt;", a tab (9) becomes "&#09;", and 'A' is written
   * unchanged. A negative code writes nothing.
   */
  public void writeXml(int c) throws IOException
  {
    if (c < 0)
    {
      return;
    }
    else
    {
      if (c == '<')
      {
        write("&lt;");
      }
      else
      {
        if (c == '>')
        {
          write("&gt;");
        }
        else
        {
          if (c == '"')
          {
            write("&quot;");
          }
          else
          {
            if (c == '&')
            {
              write("&amp;");
            }
            else
            {
              // Codes below 32 are written as exactly two decimal digits, which covers 0 to 31;
              // for example 10 gives '1' and '0', so the output is "&#10;".
              if (c < 32)
              {
                write('&');
                write('#');
                write('0' + (c/10));
                write('0' + (c%10));
                write(';');
              }
              else
              {
                write(c);
              }
            }
          }
        }
      }
    }
  }
  
  public void writeXml(char[] cbuf) throws IOException
  {
    if (cbuf == null)
    {
      return;
    }
    else
    {
      writeXml(cbuf, 0, cbuf.length);
    }
  }
  
  
  public void writeXml(char[] cbuf, int off, int len) throws IOException
  {
    if (cbuf == null)
    {
      return;
    }
    else
    {
      int clen = cbuf.length;
      // An offset at or past the end writes nothing.
      if (off >= clen)
      {
        return;
      }
      else
      {
        // An over-long range is clamped: with a length of 5, off 3 and len 10, len becomes 2 and
        // indices 3 and 4 are written. A zero or negative len writes nothing.
        if ((off + len) > clen)
        {
          len = clen - off;
        }
        while (len-- > 0)
        {
          writeXml(cbuf[off++]);
        }
      }
    }
  }
  
  
  public void writeXml(String str) throws IOException
  {
    if (str == null)
    {
      return;
    }
    else
    {
      writeXml(str, 0, str.length());
    }
  }
  
  
  public void writeXml(String str, int off, int len) throws IOException
  {
    if (str == null)
    {
      return;
    }
    else
    {
      int slen = str.length();
      if (off >= slen)
      {
        return;
      }
      else
      {
        if ((off + len) > slen)
        {
          len = slen - off;
        }
        while (len-- > 0)
        {
          writeXml(str.charAt(off++));
        }
      }
    }
  }
}
