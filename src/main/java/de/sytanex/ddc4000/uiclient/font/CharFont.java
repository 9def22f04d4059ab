package de.sytanex.ddc4000.uiclient.font;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.StringTokenizer;

public final class CharFont extends PixmapFont implements Serializable
{
   public static final byte[] magic = {'C', 'H', 'A', 'R', 'F', 'N', 'T', '1'};

   private static byte[] allBytes;

   /*
    * lokale Daten fuer das parsen
    */
   private transient char fgColorChar;
   private transient byte[] dataBytes;
   private transient int startIndex, endIndex, actIndex, actLineNo;

   public final class ParseException extends Exception
   {
      /**
       * Being an inner class, each exception reads the enclosing parser's actLineNo when it is
       * constructed, so it reports how many line feeds had been consumed at that point.
       */
      private int lineNo;

      ParseException(String aMsg)
      {
         super(aMsg);
         lineNo = actLineNo;
      }

      /**
       * Answer the current line number in parser
       */
      public int getLineNo()
      {
         return lineNo;
      }

      /**
       * Answer the message including the current line number.
       */
      @Override
      public String getMessage()
      {
         // String.valueOf turns a null message into "null" instead of failing.
         return new StringBuilder(String.valueOf(super.getMessage())).append(" near line #")
               .append(lineNo).toString();
      }
   }

   /**
    * Shared by getLine and getStringArg; getStringArg clears it, which does not disturb the
    * current line because getLine has already copied it out with toString.
    */
   private transient StringBuffer lineBuf = new StringBuffer(80);

   private static final String FONT_NAME_PREFIX = "FONT_NAME ";
   private static final String COPYRIGHT_PREFIX = "COPYRIGHT ";
   private static final String DEFAULT_CHAR_PREFIX = "DEFAULT_CHAR ";
   private static final String FONT_HEIGHT_PREFIX = "FONT_HEIGHT ";
   private static final String FONT_ASCENT_PREFIX = "FONT_ASCENT ";
   private static final String FONT_FOREGROUND_CHAR_PREFIX = "FOREGROUND_CHAR ";
   private static final String CHAR_PREFIX = "CHAR ";

   private void _init()
   {
      if (allBytes != null)
         return;
      allBytes = new byte[256];
      for (int i = 0; i < 256; ++i)
         allBytes[i] = (byte) i;
   }

   /**
    * Load the pixmap from data. If an exception is thrown, the constructor is leaved and no instance is created(!). 
    */
   public CharFont(byte[] data, int offs, int len) throws ParseException
   {
      _init();
      dataBytes = data;
      startIndex = offs;
      // endIndex is exclusive: getLine reads only while the cursor is below it.
      endIndex = offs + len;
      actIndex = startIndex;
      actLineNo = 0;

      // read the header
      readFontHeader();

      // read the bitmaps
      actIndex = startIndex;
      // The second pass starts again at the first line; it must come after readFontHeader, which
      // created the pixmap and set the height, default char and fgColorChar that readFontChars
      // reads.
      actLineNo = 0;
      readFontChars();
   }

   /**
    * Read the header and create the Pixmap.
    */
   private void readFontHeader() throws ParseException
   {
      String s;
      int charcnt = 0;
      int bitmapwidth = 0;
      boolean nameSet = false;
      boolean heightSet = false;
      boolean ascentSet = false;
      boolean dfltCharSet = false;
      boolean fgCharSet = false;
      // Bitmap rows and unknown keywords match no branch and are ignored in this pass; keywords
      // may come in any order, and repeating one calls its setter again.
      while (true)
      {
         if ((s = getLine()) == null)
            break;
         if (s.length() <= 0)
            continue;
         if (s.startsWith(FONT_NAME_PREFIX))
         {
            setFaceName(getStringArg(s, FONT_NAME_PREFIX.length()));
            nameSet = true;
         }
         else if (s.startsWith(COPYRIGHT_PREFIX))
         {
            setCopyright(getStringArg(s, COPYRIGHT_PREFIX.length()));
         }
         else if (s.startsWith(DEFAULT_CHAR_PREFIX))
         {
            // The name is resolved by GlyphList: a single character stands for itself, u plus four
            // hex digits gives that code, otherwise the glyph table is searched; any failure
            // becomes a ParseException.
            String dfltCharName = getStringArg(s, DEFAULT_CHAR_PREFIX.length());
            try
            {
               char c = GlyphList.getInstance().getUnicode(dfltCharName);
               setDefaultChar(c);
               dfltCharSet = true;
            }
            catch (IllegalArgumentException e)
            {
               throw new ParseException("bad 'DEFAULT_CHAR'");
            }
         }
         else if (s.startsWith(FONT_HEIGHT_PREFIX))
         {
            try
            {
               // The value is the second space-separated token; a missing, non-numeric or
               // non-positive value all end as "bad 'FONT_HEIGHT'".
               StringTokenizer st = new StringTokenizer(s, " ");
               if (st.countTokens() < 2)
                  throw new NumberFormatException();
               st.nextToken();
               int h = Integer.parseInt(st.nextToken());
               if (h <= 0)
                  throw new NumberFormatException();
               setHeight(h);
               heightSet = true;
            }
            catch (NumberFormatException e)
            {
               throw new ParseException("bad 'FONT_HEIGHT'");
            }
         }
         else if (s.startsWith(FONT_ASCENT_PREFIX))
         {
            try
            {
               StringTokenizer st = new StringTokenizer(s, " ");
               if (st.countTokens() < 2)
                  throw new NumberFormatException();
               st.nextToken();
               int ascent = Integer.parseInt(st.nextToken());
               // Unlike the height, an ascent of zero is accepted.
               if (ascent < 0)
                  throw new NumberFormatException();
               setAscent(ascent);
               ascentSet = true;
            }
            catch (NumberFormatException e)
            {
               throw new ParseException("bad 'FONT_ASCENT'");
            }
         }
         else if (s.startsWith(FONT_FOREGROUND_CHAR_PREFIX))
         {
            if (s.length() > FONT_FOREGROUND_CHAR_PREFIX.length())
            {
               // Only the first character after the prefix counts; it must be above space and
               // below 128, and it marks foreground pixels in the bitmap rows.
               char c = s.charAt(FONT_FOREGROUND_CHAR_PREFIX.length());
               if (c > ' ' && c < 128)
               {
                  fgColorChar = c;
                  fgCharSet = true;
                  continue;
               }
            }
            throw new ParseException("bad 'FOREGROUND_CHAR'");
         }
         else if (s.startsWith(CHAR_PREFIX))
         {
            try
            {
               // A CHAR line reads "CHAR name width [bitmapwidth [xoffset]]"; the number summed
               // here is the bitmap width, the third token when only the width is given and the
               // fourth otherwise. The other numbers are parsed only so a malformed line fails in
               // this pass; "CHAR A 6 7 1" adds 7.
               StringTokenizer st = new StringTokenizer(s, " ");
               int tokcnt = st.countTokens();
               if (tokcnt < 3)
                  throw new NumberFormatException();
               st.nextToken();
               GlyphList.getInstance().getUnicode(st.nextToken());
               if (tokcnt > 3)
                  Integer.parseInt(st.nextToken());
               int w = Integer.parseInt(st.nextToken());
               if (tokcnt > 4)
                  Integer.parseInt(st.nextToken());
               if (w < 0)
                  throw new NumberFormatException();
               // Repeated characters are summed as well, so the pixmap reserves room for them too.
               bitmapwidth += w;
               ++charcnt;
            }
            catch (Exception e)
            {
               throw new ParseException("bad 'CHAR'");
            }
         }
      }

      if (!nameSet)
         throw new ParseException("FONT_NAME not found");
      if (!heightSet)
         throw new ParseException("FONT_HEIGHT not found");
      if (!ascentSet)
         throw new ParseException("FONT_ASCENT not found");
      if (!dfltCharSet)
         throw new ParseException("DEFAULT_CHAR not found");
      if (!fgCharSet)
         throw new ParseException("FOREGROUND_CHAR not found");
      if (!nameSet)
         throw new ParseException("FOREGROUND_CHAR not found");
      if (charcnt <= 0)
         throw new ParseException("no CHARs found");

      // create the internal pixmap
      bitmapwidth = (bitmapwidth + 7) / 8;
      bitmapwidth *= 8;
      if ((bitmapwidth & 0x01) != 0)
         ++bitmapwidth;
      // The pixmap is bitmapwidth columns wide and font height rows high, with all glyphs placed
      // side by side.
      createPixmap(bitmapwidth, getHeight());
   }

   /**
    * Read the character map and fill the bitmap.
    */
   private void readFontChars() throws ParseException
   {
      char unicode = 0;
      int width = -1;
      int bmwidth = -1;
      int xoffset = -1;
      int outpmwidth = getBitmapWidth();
      byte[] outpm = getPixmapBytes();
      int outpmheight = getHeight();
      int actbitmapx = 0;

      StringBuffer bmchars = new StringBuffer();
      boolean dfltCharFound = false;
      byte fgci = (byte) getForegroundColorIndex();
      int dfltcharenc = getDefaultChar();

      // 0 waits for a CHAR line, 1 collects bitmap characters until ';', and 2 means the glyph is
      // complete; it is handled after the switch in the same iteration and then resets to 0.
      int scanmode = 0;

      String s;
      while (true)
      {
         if ((s = getLine()) == null)
            break;

         switch (scanmode)
         {
         case 0: // init
            if (s.startsWith(CHAR_PREFIX))
            {
               try
               {
                  StringTokenizer st = new StringTokenizer(s, " ");
                  int tokcnt = st.countTokens();
                  if (tokcnt < 3)
                     throw new NumberFormatException();
                  st.nextToken();
                  unicode = GlyphList.getInstance().getUnicode(st.nextToken());
                  width = Integer.parseInt(st.nextToken());
                  // Without a fourth token the bitmap width equals the advance width and the x
                  // offset is 0.
                  bmwidth = width;
                  xoffset = 0;
                  if (tokcnt > 3)
                  {
                     bmwidth = Integer.parseInt(st.nextToken());
                     if (tokcnt > 4)
                     {
                        xoffset = Integer.parseInt(st.nextToken());
                     }
                  }

               }
               catch (Exception e)
               {
                  throw new ParseException("bad 'CHAR'");
               }
               bmchars.setLength(0);
               scanmode = 1;
            }
            break;
         case 1: // bitmap lines
         {
            // Spaces and tabs are dropped and row breaks carry no meaning: all characters form one
            // stream that is wrapped every bmwidth pixels. Text after ';' on the same line is
            // ignored.
            int slen = s.length();
            for (int i = 0; i < slen; ++i)
            {
               char c = s.charAt(i);
               if (c == ';')
               {
                  scanmode = 2;
                  break;
               }
               if (c != ' ' && c != '\t')
                  bmchars.append(c);
            }
         }
            break;
         case 2: // process char
            break;
         }
         // hat er den char fertig gescannt?
         if (scanmode == 2)
         {
            // process the bitmap
            int bmclen = bmchars.length();
            int endidx = outpmwidth * outpmheight;

            int acty, actx, outidx;
            for (int i = 0; i < bmclen; ++i)
            {
               // Pixel i lands in row i / bmwidth and column actbitmapx + i % bmwidth; with
               // bmwidth 3 and actbitmapx 10, i = 7 goes to row 2, column 11. A pixel past the
               // height or the pixmap width stops the copy with a console message.
               acty = i / bmwidth;
               if (acty >= outpmheight)
               {
                  System.out.println(new StringBuilder("'").append(unicode)
                        .append("' : out of height").toString());
                  break;
               }
               actx = (i % bmwidth) + actbitmapx;
               if (actx >= outpmwidth)
               {
                  System.out.println("out of widht");
                  break;
               }
               outidx = acty * outpmwidth + actx;
               if (outidx >= endidx)
               {
                  System.out.println("out of bounds");
                  break;
               }
               // Only the foreground character gives a foreground pixel; every other character
               // writes -1.
               outpm[outidx] = (bmchars.charAt(i) == fgColorChar ? fgci
                     : (byte) -1);
            }
            // add to fontchars
            PixmapFont.FontChar fc = new PixmapFont.FontChar(unicode, actbitmapx, 0, bmwidth, xoffset,
                  width);
            // When addFontChar refuses the glyph, reported as a duplicate, its columns are wiped
            // and actbitmapx stays put so the next glyph reuses the same columns.
            if (!addFontChar(fc))
            {
               System.out.println(new StringBuilder("character '")
                     .append(unicode).append("' defined twice (line:")
                     .append(actLineNo).append("): second skipped").toString());
               clearPixmap(actbitmapx, bmwidth);
            }
            else
            {
               actbitmapx += bmwidth;
            }
            // The default char counts as found even if its entry was refused, since this check
            // follows both branches.
            if(unicode == dfltcharenc)
            {
               dfltCharFound = true;
            }
            scanmode = 0;
         }
      }

      // Ensures the DEFAULT_CHAR named in the header actually has a bitmap.
      if (!dfltCharFound)
         throw new ParseException("Default character not found");
   }

   /**
    * Clear a rectangle in the internal pixmap.
    */
   private void clearPixmap(int x, int w)
   {
      // Sets columns x to x + w - 1 of every row to -1, the value readFontChars writes for
      // non-foreground pixels.
      byte[] pm = getPixmapBytes();
      int h = getHeight();
      int scan = getBitmapWidth();
      for (int y = 0; y < h; ++y)
      {
         for (int i = y * scan + x, j = 0; j < w; ++j)
            pm[i + j] = -1;
      }
   }

   /**
    * Get the next line form the stream. If no line is availabe any more,
    * <code>null</code> is returned.
    */
   private String getLine() throws ParseException
   {
      // Bytes of 0 or above 127 (negative as signed bytes) and carriage returns are dropped, so
      // CRLF files read like LF files. Blank lines and lines whose first byte is '#' are skipped,
      // and a line ending in a backslash is joined to the next one, a single space replacing the
      // backslash and that line's leading blanks.
      lineBuf.setLength(0);
      byte b;
      boolean atLineStart = true;
      boolean skipSpaces = false;
      boolean skipLine = false;
      while (actIndex < endIndex)
      {
         b = dataBytes[actIndex++];
         if (b <= 0 || b == (byte) 13)
            continue;
         if (b == (byte) 10)
         {
            // Every line feed is counted, including those of comment, blank and joined lines, so
            // the count follows the physical file.
            ++actLineNo;
            if (skipLine)
            {
               atLineStart = true;
               skipLine = false;
               continue;
            }
            int lastci = lineBuf.length() - 1;
            if (lastci >= 0 && lineBuf.charAt(lastci) == '\\')
            {
               lineBuf.setLength(lastci);
               lineBuf.append(' ');
               atLineStart = true;
               skipSpaces = true;
               continue;
            }
            if (atLineStart)
               continue;
            break;
         }
         if (atLineStart)
         {
            if (b == (byte) '#')
               skipLine = true;
            atLineStart = false;
         }
         if (skipSpaces)
         {
            if (b == (byte) ' ' || b == (byte) 9)
               continue;
            skipSpaces = false;
         }
         if (!skipLine)
            lineBuf.append((char) (b & 0xff));
      }
      // null is returned only when the data is used up with nothing collected, so a last line
      // without a line feed is still returned.
      if (lineBuf.length() <= 0)
         return null;
      return lineBuf.toString();
   }

   private String getStringArg(String line, int index)
   {
      // Skips whitespace from index on and returns the rest of the line with every '"' removed, so
      // FONT_NAME "Small Font" yields Small Font; if nothing follows the prefix the result is a
      // single space.
      int end = line.length();
      char c = ' ';
      lineBuf.setLength(0);
      while (index < end)
      {
         c = line.charAt(index++);
         if (!Character.isWhitespace(c))
            break;
      }
      while (true)
      {
         if (c != '"')
            lineBuf.append(c);
         if (index >= end)
            break;
         c = line.charAt(index++);
      }
      return lineBuf.toString();
   }

   /**
    * Converts the given font file into a .dmlfnt file next to it.
    */
   public final static void main(String[] args)
   {
      DataInputStream dis = null;
      FileOutputStream fos = null;
      // Expects exactly one argument, the path of the font text file.
      if (args.length != 1)
      {
         System.out.println("Bad Arguments");
         return;
      }
      File f = new File(args[0]);
      if (!f.exists() || !f.isFile())
      {
         System.out.println(
               new StringBuilder("Argument is no file: ").append(args[0])
                     .toString());
         return;
      }
      long size = f.length();
      try
      {
         dis = new DataInputStream(new FileInputStream(f));
         // The whole file is read into memory, its length cast to int.
         byte[] buf = new byte[(int) size];
         dis.readFully(buf);
         CharFont bf = new CharFont(buf, 0, buf.length);
         // Replaces everything after the last dot: "fonts/small.txt" becomes "fonts/small.dmlfnt";
         // with no dot the output is named just "dmlfnt" in the working directory.
         String ofn = new StringBuilder(
               args[0].substring(0, args[0].lastIndexOf('.') + 1))
                     .append("dmlfnt").toString();
         fos = new FileOutputStream(ofn);
         bf.writeTo(fos);
      }
      catch (Exception e)
      {
         // Parse and I/O errors are only printed; both streams are still closed in finally.
         e.printStackTrace();
      }
      finally
      {
         try
         {
            if (dis != null)
               dis.close();
            if (fos != null)
               fos.close();
         }
         catch (IOException e1)
         {
         }
      }
   }
}
