/*
 * Maps glyph names to UTF-16 chars for the font parser. getInstance lazily builds one shared table
 * from the glyphlist.txt resource, whose non-comment lines hold a name and a hexadecimal code
 * separated by ';'. getUnicode tries the name as a literal character or a u-code before the table
 * and throws IllegalArgumentException when nothing matches.
 */
package de.sytanex.ddc4000.uiclient.font;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.StringTokenizer;

public final class GlyphList
{
   private Hashtable glyphTable = new Hashtable(4096);

   private static final String glyphTableName = "/de/sytanex/ddc4000/uiclient/font/glyphlist.txt";
   private static GlyphList theInstance = null;

   public static GlyphList getInstance()
   {
      // Created on first use; a missing resource yields an instance with an empty table, not an
      // error.
      if (theInstance == null)
         theInstance = new GlyphList(glyphTableName);
      return theInstance;
   }

   public char getUnicode(String name)
   {
      return getUnicode(name, true);
   }

   public char getUnicode(String name, boolean withCalcUnicode)
   {
      // A one-character name is returned as is, so "A" gives 'A'; "u00e9" is computed as 0xE9; a
      // failed computation falls through to the table lookup.
      if (withCalcUnicode)
      {
         if (name.length() == 1)
            return name.charAt(0);
         try
         {
            return calcUnicode(name);
         }
         catch (IllegalArgumentException e)
         {
         }
      }
      Character ch = (Character) glyphTable.get(name);
      if (ch != null)
         return ch.charValue();
      throw new IllegalArgumentException("not a glyph");
   }

   public GlyphList(String tableName)
   {
      InputStream is = null;
      try
      {
         is = this.getClass().getResourceAsStream(tableName);
         if (is == null)
            return;
         BufferedReader br = new BufferedReader(new InputStreamReader(is));
         String s;
         while (true)
         {
            if ((s = br.readLine()) == null)
               break;
            // Tokens after the second are ignored, and codes that fail to parse or lie outside 0
            // to 0xFFFF are dropped silently.
            if (s.length() <= 0 || s.charAt(0) == '#')
               continue;
            StringTokenizer st = new StringTokenizer(s, ";");
            if (st.countTokens() < 2)
               continue;
            try
            {
               String glyph = st.nextToken();
               int uc = getHexval(st.nextToken());
               if (uc < 0 || uc > 0xffff)
                  continue;
               glyphTable.put(glyph, new Character((char) (uc & 0xffff)));
            }
            catch (IllegalArgumentException e)
            { /* drop it */
            }
         }
      }
      catch (IOException e)
      {
      }
      finally
      {
         try
         {
            if (is != null)
               is.close();
         }
         catch (IOException e1)
         {
         }
      }

   }

   public static int getHexval(String hexString)
   {
      int val = 0;
      int len = hexString.length();
      // Each digit shifts the total four bits left: "1F" gives 1 * 16 + 15 = 31; an empty string
      // gives 0.
      for (int i = 0; i < len; ++i)
         val = (val << 4) + getHexval(hexString.charAt(i));
      return val;
   }

   public static int getHexval(char c)
   {
      int i = _getHexval(c);
      if (i < 0)
         throw new IllegalArgumentException("bad hex value");
      return i;
   }

   public static char calcUnicode(String s)
   {
      // Requires exactly 'u' plus four hex digits; any other form or a non-hex digit throws
      // IllegalArgumentException.
      if (s != null && s.length() == 5 && s.charAt(0) == 'u')
      {
         int val = 0;
         for (int i = 1; i < 5; ++i)
            val = (val << 4) + getHexval(s.charAt(i));
         return (char) val;
      }
      throw new IllegalArgumentException("not an unicode");
   }

   private static int _getHexval(char c)
   {
      // Returns -1 for anything but 0-9, A-F or a-f, which getHexval turns into an exception.
      if (c >= '0' && c <= '9')
         return c - '0';
      if (c >= 'A' && c <= 'F')
         return c - 'A' + 10;
      if (c >= 'a' && c <= 'f')
         return c - 'a' + 10;
      return -1;
   }
}
