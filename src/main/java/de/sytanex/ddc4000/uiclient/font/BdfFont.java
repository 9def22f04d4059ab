/*
 * Converts a BDF text font held in a byte range into a PixmapFont: a single pixmap strip in which
 * every glyph's bitmap sits side by side, plus a FontChar entry per glyph. The constructor runs
 * two passes over the same buffer through the shared cursor (dataBytes, actIndex, actLineNo) that
 * getLine advances. readHeader scans all lines up to ENDFONT to collect metrics, summed glyph
 * widths and the encoding range, chooses how encodings become chars and allocates the pixmap. The
 * cursor is then rewound, and readBitmaps paints each STARTCHAR..ENDCHAR block and registers it.
 * main converts a file from the command line and writes the result next to it.
 */
package de.sytanex.ddc4000.uiclient.font;

import java.io.Serializable;
import java.util.StringTokenizer;

public final class BdfFont extends PixmapFont implements Serializable
{
	/**
	 * Being an inner class, each exception copies the parser's actLineNo when it is constructed,
	 * which is the count of physical lines consumed so far, blank and COMMENT lines included.
	 */
	public final class ParseException extends Exception
	{
		private int lineNo;
		
		ParseException(String message)
		{
			super(message);
			this.lineNo = actLineNo;
		}
	
		public int getLineNo()
		{
			return lineNo;
		}
		
		/**
		 * A thrown BBX error reads, for example, "bad 'BBX' near line #12".
		 */
		public String getMessage()
		{
			return super.getMessage()+" near line #"+lineNo;
		}
	}

	// BDF Keywords
	
	private static final String FONT_PREFIX = "FONT ";
	/**
	 * Keywords with arguments keep their trailing space so prefix tests cannot collide: "CHARS "
	 * does not match a CHARSET_REGISTRY line, and "FONT " does not match FONT_ASCENT or
	 * FONTBOUNDINGBOX.
	 */
	private static final String COPYRIGHT_PREFIX = "COPYRIGHT ";
	private static final String DEFAULT_CHAR_PREFIX = "DEFAULT_CHAR ";
	private static final String FONT_DESCENT_PREFIX = "FONT_DESCENT ";
	private static final String FONT_ASCENT_PREFIX = "FONT_ASCENT ";
	private static final String FONTBOUNDINGBOX_PREFIX = "FONTBOUNDINGBOX ";
	private static final String CHARS_PREFIX = "CHARS ";
	private static final String STARTCHAR_PREFIX = "STARTCHAR ";
	private static final String ENCODING_PREFIX = "ENCODING ";
	private static final String ENDFONT_PREFIX = "ENDFONT";
	private static final String DWIDTH_PREFIX = "DWIDTH ";
	private static final String BBX_PREFIX = "BBX ";
	private static final String BITMAP_PREFIX = "BITMAP";
	private static final String CHARSET_REGISTRY_PREFIX = "CHARSET_REGISTRY ";
	private static final String CHARSET_ENCODING_PREFIX = "CHARSET_ENCODING ";
		
	/**
	 * Shared by getLine and getStringArg; getStringArg clears it, which is harmless only because
	 * getLine has already copied its content into a String.
	 */
	private transient StringBuffer	lineBuf = new StringBuffer(80);
	
	public static final byte[] magic = 
					{ (byte)'S', (byte)'T', (byte)'A', (byte)'R', (byte)'T', (byte)'F', (byte)'O', (byte)'N' };
  
	/**
	 * Filled from FONTBOUNDINGBOX by readHeader, which requires the keyword plus four integers.
	 */
	private transient int fbbX,fbbY,fbbW,fbbH;
	/**
	 * Set only when every encoding lies in 0..255 and a charset name is known; readBitmaps indexes
	 * it by the glyph's ENCODING value.
	 */
	private transient char encodingTable[];

	/**
	 * At most one of encodingTable, unicodeEncoding and charSet is chosen at ENDFONT; they decide
	 * which mapping branch readBitmaps takes.
	 */
	private transient boolean unicodeEncoding;
	private transient boolean glEncoding;
	private transient java.nio.charset.Charset charSet;
	/**
	 * Holds the byte values 0..255 in order, so decoding it through a named charset yields the
	 * char for every single-byte code at its own index.
	 */
	private static byte allBytes[];
	
	private transient PixmapFont referenceFont;
	/**
	 * DEFAULT_CHAR encoding kept when a reference font is given; readBitmaps tests its mapped char.
	 */
	private transient int refDfltCharEnc = -1;

	/**
	 * Number declared by CHARS; at ENDFONT it must equal the number of BBX lines seen.
	 */
	private transient int charCount;
	private transient int descent;
	private transient byte dataBytes[];
	/**
	 * The cursor covers dataBytes from startIndex up to, but not including, endIndex.
	 */
	private transient int startIndex, endIndex, actIndex, actLineNo;

	private void _init()
	{
		// The table is built once and then reused by every later instance.
		if (allBytes != null)
			return;
		allBytes = new byte[256];
		for (int i=0; i<allBytes.length; i++)
			allBytes[i] = (byte)i;
	}

	public BdfFont(byte[] data, int offs, int len) throws ParseException
	{
		this(data, offs, len, null);
	}

	/**
	 * When aReferenceFont is given, a glyph or DEFAULT_CHAR whose char is missing from its
	 * charTable is dropped, so the output holds at most the reference font's set.
	 */
	private BdfFont(byte[] data, int offs, int len, PixmapFont aReferenceFont) throws ParseException
	{
		_init();
		referenceFont = aReferenceFont;
		dataBytes    = data;
		startIndex   = offs;
		endIndex     = offs+len;
		actIndex     = startIndex;
		actLineNo    = 0;
		
		readHeader();
		// readHeader has already consumed the buffer up to ENDFONT, so the cursor is reset for
		// readBitmaps to rescan from the top; resetting actLineNo keeps line numbers in its errors
		// correct.
		actIndex     = startIndex;
		actLineNo    = 0;
		readBitmaps();
	}

	/**
	 * Because this pass reads every line, it also sees each glyph's BBX and ENCODING lines. It
	 * sums the BBX widths to size the strip: three glyphs of BBX width 5, 6 and 4 with FONT_ASCENT
	 * 11 and FONT_DESCENT 3 give a 15 by 14 pixmap.
	 */
	private void readHeader() throws ParseException
	{
		int ascent = -1;
		descent = -1;
		charCount = -1;
		int bbxcount = 0;
		fbbW = -1;
		int width = 0;
		String csregistry = null;
		String csencoding = null;
		// The start values are chosen so that any ENCODING in 0..0xffff replaces them; if no glyph
		// has a non-negative encoding, firstchar stays above 255 and the single-byte paths are
		// never taken.
		int firstchar = 0x10000;
		int lastchar = -1;
		
		String s;
		while (true)
		{
			// A font without ENDFONT runs off the end of the buffer and fails with "end of buffer
			// reached".
			s = getLine();
			
			if (s.startsWith(FONT_PREFIX))
			{
				setFaceName(getStringArg(s, FONT_PREFIX.length()));
				continue;
			}
			
			if (s.startsWith(COPYRIGHT_PREFIX))
			{
				setCopyright(getStringArg(s, COPYRIGHT_PREFIX.length()));
				continue;
			}

			if (s.startsWith(CHARSET_REGISTRY_PREFIX))
			{
				csregistry = getStringArg(s, CHARSET_REGISTRY_PREFIX.length());
				continue;
			}

			if (s.startsWith(CHARSET_ENCODING_PREFIX))
			{
				csencoding = getStringArg(s, CHARSET_ENCODING_PREFIX.length());
				continue;
			}

			if (s.startsWith(DEFAULT_CHAR_PREFIX))
			{
				try
				{
					StringTokenizer st = new StringTokenizer(s, " ");
					if (st.countTokens() < 2)
						throw new NumberFormatException();
					st.nextToken();
					int i = Integer.parseInt(st.nextToken());
					if (i < 0 || i > 0xffff)
						throw new NumberFormatException();
					// With a reference font only the encoding is kept; readBitmaps sets the default
					// char if its mapped char is in the reference set.
					if (referenceFont != null)
					{
						refDfltCharEnc = i;
						continue;
					}
					// This stores the raw encoding; readBitmaps later replaces it with the mapped
					// char of the first glyph having that encoding.
					setDefaultChar((char)i);
				}
				catch (NumberFormatException e)
				{
					throw new ParseException("bad 'DEFAULT_CHAR'");
				}
				continue;
			}
			
			if (s.startsWith(FONT_DESCENT_PREFIX))
			{
				try
				{
					StringTokenizer st = new StringTokenizer(s, " ");
					if (st.countTokens() < 2)
						throw new NumberFormatException();
					st.nextToken();
					descent = Integer.parseInt(st.nextToken());
					if (descent < 0)
						throw new NumberFormatException();
				}
				catch (NumberFormatException e)
				{
					throw new ParseException("bad 'FONT_DESCENT'");
				}
				continue;
			}
			
			if (s.startsWith(FONT_ASCENT_PREFIX))
			{
				try
				{
					StringTokenizer st = new StringTokenizer(s, " ");
					if (st.countTokens() < 2)
						throw new NumberFormatException();
					st.nextToken();
					ascent = Integer.parseInt(st.nextToken());
					if (ascent < 0)
						throw new NumberFormatException();
				}
				catch (NumberFormatException e)
				{
					throw new ParseException("bad 'FONT_ASCENT'");
				}
				continue;
			}
			
			if (s.startsWith(FONTBOUNDINGBOX_PREFIX))
			{
				try
				{
					StringTokenizer st = new StringTokenizer(s, " ");
					if (st.countTokens() < 5)
						throw new NumberFormatException();
					st.nextToken();
					fbbW = Integer.parseInt(st.nextToken());
					fbbH = Integer.parseInt(st.nextToken());
					fbbX = Integer.parseInt(st.nextToken());
					fbbY = Integer.parseInt(st.nextToken());
				}
				catch (NumberFormatException e)
				{
					throw new ParseException("bad 'FONTBOUNDINGBOX'");
				}
				continue;
			}
			
			if (s.startsWith(CHARS_PREFIX))
			{
				try
				{
					StringTokenizer st = new StringTokenizer(s, " ");
					if (st.countTokens() < 2)
						throw new NumberFormatException();
					st.nextToken();
					charCount = Integer.parseInt(st.nextToken());
					if (charCount <= 0)
						throw new NumberFormatException();
				}
				catch (NumberFormatException e)
				{
					throw new ParseException("bad 'CHARS'");
				}
				continue;
			}
			
			if (s.startsWith(BBX_PREFIX))
			{
				// Only the first BBX number, the glyph width, counts here; it must not be
				// negative.
				StringTokenizer st = new StringTokenizer(s, " ");
				try
				{
					if (st.countTokens() < 5)
						throw new NumberFormatException();
					st.nextToken();
					int i = Integer.parseInt(st.nextToken());
					if (i < 0)
						throw new NumberFormatException();
					width += i;
				}
				catch (NumberFormatException e)
				{ throw new ParseException("bad 'BBX'"); }
				bbxcount++;
				continue;
			}
			
			if (s.startsWith(ENCODING_PREFIX))
			{
				try
				{
					StringTokenizer st = new StringTokenizer(s, " ");
					if (st.countTokens() < 2)
						throw new NumberFormatException();
					st.nextToken();
					int i = Integer.parseInt(st.nextToken());
					// Negative encodings mark unencoded glyphs and are left out of the range.
					if (i >= 0)
					{
						if (firstchar > i)
							firstchar = i;
						if (lastchar < i)
							lastchar = i;
					}
				}
				catch (NumberFormatException e)
				{
					throw new ParseException("bad 'ENCODING'");
				}
				continue;
			}
			
			if (s.startsWith(ENDFONT_PREFIX))
			{
				// ENDFONT ends the header pass, so metric and count checks happen here.
				if ((ascent < 0) || (descent < 0))
					throw new ParseException("FONT_ASCENT/FONT_DESCENT expected");
				if (bbxcount != charCount)
					throw new ParseException("'CHARS' not correct bbx="+bbxcount+" nChars="+charCount);
				encodingTable = null;
				
				unicodeEncoding = false;
				glEncoding = false;
				charSet = null;
				
				// For single-byte fonts the registry and encoding are joined into one charset
				// name, so CHARSET_REGISTRY "ISO8859" with CHARSET_ENCODING "1" becomes
				// "ISO8859-1"; a missing registry leaves the encoding alone.
				if (firstchar >= 0 && firstchar <= 255 &&
						lastchar >= 0 && lastchar <= 255)
				{
					if (csregistry == null)
						csregistry = csencoding;
					else
					{
						if (csencoding != null)
							csregistry = csregistry+"-"+csencoding;
					}
				}
				if (csregistry != null)
				{
					if (firstchar >= 0 && firstchar <= 255 &&
							lastchar >= 0 && lastchar <= 255)
					{
						// "KOI8-1" uses the built-in table instead of a Java charset lookup.
						if (csregistry.equals("KOI8-1"))
							encodingTable = encodingTable_KOI8_1;
						else
						{
							try {
								// Decoding allBytes turns each byte value into its char, so the
								// char for encoding e lands at index e.
								encodingTable = new String(allBytes, csregistry).toCharArray();
							}
							catch (java.io.UnsupportedEncodingException e) {
								// An unknown single-byte charset leaves all mapping choices unset,
								// so readBitmaps falls back to deriving chars from glyph names.
								System.out.println("Encoding "+csregistry+" not available");
							}
						}
					}
					else
					{
						// With ISO10646 the ENCODING value is used directly as the char.
						if (csregistry.equals("ISO10646"))
							unicodeEncoding = true;
						else
						{
							// The encoding range exceeds one byte here, so each code is decoded as
							// two bytes; GB2312 names also set glEncoding, which readBitmaps uses
							// to set the top bit of both bytes.
							glEncoding = csregistry.startsWith("GB2312");
							try	{
								charSet = java.nio.charset.Charset.forName(csregistry);
							} catch (Exception e) {
							}
							if (charSet == null)
							{
								// Retries with the name cut at the first dot, so "GB2312.1980" is
								// looked up as "GB2312".
								int idx = csregistry.indexOf('.');
								if (idx > 0)
								{
									try {
										charSet = java.nio.charset.Charset.forName(csregistry.substring(0, idx));
									} catch (Exception e) {
									}
								}
							}
							if (charSet == null)
							{
								System.out.println("Encoding "+csregistry+" not available");
							}
						}
					}
				}
				
				setAscent(ascent);
				
				// The strip is as wide as all glyph widths together and as tall as ascent plus
				// descent.
				createPixmap(width, ascent+descent);
				
				break;
			}
		}
	}

	/**
	 * Walks a three-state machine: looking for STARTCHAR, collecting ENCODING, DWIDTH and BBX,
	 * then reading hex rows until ENDCHAR. Rows are painted into the strip at actbitmapx before
	 * the char is known, so any glyph rejected at ENDCHAR has its columns cleared and not advanced
	 * past, letting the next glyph overwrite them.
	 */
	private void readBitmaps() throws ParseException
	{
		int actbitmapx = 0;

		int encoding = -1;
		int width = -1;
		int bbw = -1;
		int bbh = -1;
		int bbx = -1;
		int bby = -1;
		int acty = 0;
		int starty = 0;
		int hexlen = 0;
		// Set bits become this colour index; clear bits and cleared columns become the byte -1.
		byte fgci = (byte)getForegroundColorIndex();
		String glyph = null;
		// Holds the default char's raw encoding from the header; it becomes -1 after the first
		// match, so only one glyph can set the default char.
		int dfltcharenc = (refDfltCharEnc >= 0) ? refDfltCharEnc : getDefaultChar();
		PixmapFont.FontChar fc = null;
	
		final int S_SCANCHAR         = 0;			
		final int S_SCANCHARPROPS    = 1;		
		final int S_SCANCHARBITMAPS  = 2;		
		final int S_DONE             = 3;			
		
		int scanmode = S_SCANCHAR;
		String s;
	
	  // A reusable two-byte big-endian buffer for decoding one code through charSet.
	  java.nio.ByteBuffer bb = java.nio.ByteBuffer.allocate(2);
		
		while (true)
		{
			if (scanmode == S_DONE)
				break;
			s = getLine();
			
			switch(scanmode)
			{
				case S_SCANCHAR :
					if (s.startsWith(STARTCHAR_PREFIX))
					{
						// Per-glyph values are reset to -1 so that a glyph lacking BBX or DWIDTH
						// is caught at its BITMAP line.
						bby = -1;
						bbx = -1;
						bbh = -1;
						bbw = -1;
						width = -1;
						encoding = -1;
						glyph = getStringArg(s,STARTCHAR_PREFIX.length());
						scanmode = S_SCANCHARPROPS;
						break;
					}
					if (s.startsWith(ENDFONT_PREFIX))
					{
						scanmode = S_DONE;
						break;
					}
					break;
						
				case S_SCANCHARPROPS :
					if (s.startsWith(ENCODING_PREFIX))
					{
						try
						{
							StringTokenizer st = new StringTokenizer(s, " ");
							if (st.countTokens() < 2)
								throw new NumberFormatException();
							st.nextToken();
							encoding = Integer.parseInt(st.nextToken());
						}
						catch (NumberFormatException e)
						{
							throw new ParseException("bad 'ENCODING'");
						}
						break;
					}
						
					if (s.startsWith(DWIDTH_PREFIX))
					{
						try
						{
							StringTokenizer st = new StringTokenizer(s, " ");
							if (st.countTokens() < 2)
								throw new NumberFormatException();
							st.nextToken();
							width = Integer.parseInt(st.nextToken());
							// Advance widths outside 0..1000 are rejected.
							if (width < 0 || width > 1000)
								throw new NumberFormatException();
						}
						catch (NumberFormatException e)
						{
							throw new ParseException("bad 'DWIDTH'");
						}
						break;
					}
						
					if (s.startsWith(BBX_PREFIX))
					{
						StringTokenizer st = new StringTokenizer(s, " ");
						try
						{
							if (st.countTokens() < 5)
								throw new NumberFormatException();
							st.nextToken();
							bbw = Integer.parseInt(st.nextToken());
							bbh = Integer.parseInt(st.nextToken());
							bbx = Integer.parseInt(st.nextToken());
							bby = Integer.parseInt(st.nextToken());
						}
						catch (NumberFormatException e)
						{ throw new ParseException("bad 'BBX'"); }
							break;
					}
						
					if (s.startsWith(BITMAP_PREFIX))
					{
						if (bbw < 0)
							throw new ParseException("'BBX' expected");
						if (width < 0)
							throw new ParseException("'DWIDTH' expected");
						
						acty = 0;
						// The baseline lies at row ascent, so a glyph's top row is ascent minus
						// its height minus its offset: ascent 11, BBX height 7, offset -2 gives
						// starty 6 and rows 6..12.
						starty = getAscent()-bbh-bby;
						// Each row holds whole bytes written as two hex digits each: a width of 10
						// needs 2 bytes, so 4 digits.
						hexlen = ((bbw+7)/8)*2;
						scanmode = S_SCANCHARBITMAPS;
						break;
					}
						
					if (s.startsWith(ENDFONT_PREFIX))
					{
							throw new ParseException("unexpected 'ENDFONT'");
					}
					break;
						
				case S_SCANCHARBITMAPS :
					// The encoding is mapped to a char by the first branch that applies:
					// single-byte table, direct Unicode, two-byte charset, then the glyph name.
					if (s.startsWith("ENDCHAR"))
					{
							scanmode = S_SCANCHAR;
							
							char c = (char)(encoding & 0xffff);
							if (encodingTable != null && encoding >= 0 && encoding < 256)
								c = encodingTable[encoding];
							else if (unicodeEncoding && encoding >= 0)
								c = (char)(encoding & 0xffff);
							else if (charSet != null)
							{
								// The short keeps the low 16 bits; with glEncoding, 0x3021 becomes
								// 0xB0A1.
								short se = (short)encoding;
								if (glEncoding)
									se |= 0x8080;
								// decode moves the buffer position to its limit, so it is rewound
								// for the next glyph; putShort writes at absolute index 0.
								bb.rewind();
								bb.putShort(0, se);
								java.nio.CharBuffer cb;
								try {
									cb = charSet.newDecoder().decode(bb);
								} catch (java.nio.charset.CharacterCodingException e) {
									cb = java.nio.CharBuffer.allocate(0);
								}
								// An empty result means the code is unmappable; the break leaves
								// the switch with actbitmapx unchanged.
								if (cb.length() > 0)
									c = cb.get();
								else
								{
									System.out.println("encoding (0x"+Integer.toHexString(encoding)+") not found: character skipped");
									clearPixmap(actbitmapx, bbw);
									break;
								}
							}
							else if (glyph == null || glyph.length() <= 0)
							{
								clearPixmap(actbitmapx, bbw);
								break;
							}
							else
							{
								// Four hex digits such as "00E9" or the form "uni20AC" give the
								// char directly; a name that is not valid hex keeps glyph non-null
								// and goes to GlyphList.
								int tmp;
								if (glyph.length() == 4)
								{
									tmp = _getHexval(glyph.charAt(0));
									if (tmp >= 0)
									{
										int tmp2 = _getHexval(glyph.charAt(1));
										if (tmp2 >= 0)
										{
											tmp = (tmp << 4) + tmp2;
											tmp2 = _getHexval(glyph.charAt(2));
											if (tmp2 >= 0)
											{
												tmp = (tmp << 4) + tmp2;
												tmp2 = _getHexval(glyph.charAt(3));
												if (tmp2 >= 0)
												{
													c = (char)((tmp << 4) + tmp2);
													// Clearing glyph signals success so the GlyphList
													// lookup below is skipped.
													glyph = null;
												}
											}
										}
									}
								}
								else if (glyph.length() == 7 && glyph.startsWith("uni"))
								{
									tmp = _getHexval(glyph.charAt(3));
									if (tmp >= 0)
									{
										int tmp2 = _getHexval(glyph.charAt(4));
										if (tmp2 >= 0)
										{
											tmp = (tmp << 4) + tmp2;
											tmp2 = _getHexval(glyph.charAt(5));
											if (tmp2 >= 0)
											{
												tmp = (tmp << 4) + tmp2;
												tmp2 = _getHexval(glyph.charAt(6));
												if (tmp2 >= 0)
												{
													c = (char)((tmp << 4) + tmp2);
													glyph = null;
												}
											}
										}
									}
								}
								if (glyph != null)
								{
									try	{
										// A name GlyphList does not know throws
										// IllegalArgumentException, and the glyph is skipped.
										c = GlyphList.getInstance().getUnicode(glyph, false);
									} catch (IllegalArgumentException e) {
										System.out.println("glyph ("+glyph+") not found: character skipped");
										clearPixmap(actbitmapx, bbw);
										break;
									}
								}
							}
							
							if ((referenceFont != null) &&
									(!referenceFont.charTable.containsKey(new Character(c))))
							{
								if (refDfltCharEnc >= 0 && encoding == refDfltCharEnc)
									System.out.println("defaultChar is not in reference-set");
								clearPixmap(actbitmapx, bbw);
								break;
							}

							if (dfltcharenc >= 0 && encoding == dfltcharenc)
							{
								dfltcharenc = -1;
								setDefaultChar(c);
							}
							
							// Records the char with its strip column actbitmapx, row 0, its BBX
							// width and x offset, and its DWIDTH.
							fc = new PixmapFont.FontChar(c, actbitmapx, 0, bbw, bbx, width);
							if (!addFontChar(fc))
							{
 								// A rejected FontChar frees its columns for the next glyph just
 								// like an unmappable one.
 								clearPixmap(actbitmapx, bbw);
								break;
							}
							// Only accepted glyphs advance the strip, so the final width can be
							// less than the allocated width.
							actbitmapx += bbw;
							break;
					}
					
					// Shorter rows are an error; extra characters after hexlen digits are ignored.
					if (s.length() < hexlen)
						throw new ParseException("wrong bitmap-hexcode-length ("+s+")");
					
					// Rows falling outside the font's height are still counted but not drawn.
					int y = starty+(acty++);
					if (y >= 0 && y < getHeight())
					{
						// The pixmap stores one byte per pixel, row by row, with getBitmapWidth()
						// bytes per row.
						int outindex = y*getBitmapWidth()+actbitmapx;
						int inindex = 0;
						int xindex = 0;
						int hexval;

						// Each digit pair gives eight pixels, highest bit first, and xindex stops
						// at bbw so padding bits are never drawn: width 5 with row "F8" paints
						// five set pixels and stops.
						while (inindex < hexlen && xindex < bbw)
						{
							hexval = getHexval(s.charAt(inindex++));
							hexval <<= 4;
							hexval += getHexval(s.charAt(inindex++));
							
							if (xindex++ >= bbw) break;
							getPixmapBytes()[(outindex++)] = (((hexval & 0x80) != 0) ? fgci : (byte)-1);
							if (xindex++ >= bbw) break;
							getPixmapBytes()[(outindex++)] = (((hexval & 0x40) != 0) ? fgci : (byte)-1);
							if (xindex++ >= bbw) break;
							getPixmapBytes()[(outindex++)] = (((hexval & 0x20) != 0) ? fgci : (byte)-1);
							if (xindex++ >= bbw) break;
							getPixmapBytes()[(outindex++)] = (((hexval & 0x10) != 0) ? fgci : (byte)-1);
							if (xindex++ >= bbw) break;
							getPixmapBytes()[(outindex++)] = (((hexval & 0x08) != 0) ? fgci : (byte)-1);
							if (xindex++ >= bbw) break;
							getPixmapBytes()[(outindex++)] = (((hexval & 0x04) != 0) ? fgci : (byte)-1);
							if (xindex++ >= bbw) break;
							getPixmapBytes()[(outindex++)] = (((hexval & 0x02) != 0) ? fgci : (byte)-1);
							if (xindex++ >= bbw) break;
							getPixmapBytes()[(outindex++)] = (((hexval & 0x01) != 0) ? fgci : (byte)-1);
						}
					}
					break;
			}
		}
		
		// Records how much of the strip is actually used by accepted glyphs.
		setBitmapPackWidth(actbitmapx);
	}
	
	/**
	 * Sets w columns starting at x to -1 in every row, undoing rows painted for a glyph rejected
	 * at ENDCHAR.
	 */
	private void clearPixmap(int x, int w)
	{
		byte[] pm = getPixmapBytes();
		int h = getHeight();
		int scan = getBitmapWidth();
		int offs, y;
		for (y=0; y<h; y++)
		{
			offs = y*scan+x;
			for (int i=0; i<w; i++)
			{
				pm[offs+i] = -1;
			}
		}
	}

	// Returns the next non-empty line that is not a COMMENT; throws at the end of the buffer

	private String getLine() throws ParseException
	{
		while (true)
		{
			// Called after the last line has been returned, this throws; a final line without a
			// newline is still returned once.
			if (actIndex >= endIndex)
				throw new ParseException("end of buffer reached");
			
			lineBuf.setLength(0);
			
			while (true)
			{
				if (actIndex >= endIndex)
					break;
				byte b = dataBytes[actIndex++];
					
				// Signed bytes make this drop NUL and every byte at or above 0x80; skipping CR
				// lets CRLF files parse like LF files.
				if (b <= 0 || b == '\r')
					continue;
				
				if (b == '\n')
					break;
				
				lineBuf.append((char)(b & 0xff));
			}
			
			// Counted for every physical line, blank or COMMENT included, so error line numbers
			// match the file.
			actLineNo++;
			
			if (lineBuf.length() <= 0)
				continue;
			
			String s = lineBuf.toString();
			if (!s.startsWith("COMMENT"))
				return s;
		}
	}

	private String getStringArg(String line, int index)
	{
		int end = line.length();
		char c = ' ';
		
		lineBuf.setLength(0);
		while (index < end)
		{
			c = line.charAt(index++); 

			if (Character.isWhitespace(c))
				continue;
			
			break;
		}
		
		while (true)
		{	
			if (c != '\"') lineBuf.append(c);
			if (index >= end)
				break;
			
			c = line.charAt(index++);
		}
	
		return lineBuf.toString();
	}
	
	/**
	 * Used for bitmap rows, where a bad digit is an error; glyph-name parsing uses _getHexval
	 * directly because there -1 just means "not hex".
	 */
	private int getHexval(char c) throws ParseException
	{
		int i = _getHexval(c);
		if (i < 0)
			throw new ParseException("bad hex value");
		return i;
	}

	private int _getHexval(char c)
	{
		if (c >= '0' && c <= '9')
			return c-'0';
		
		if (c >= 'A' && c <= 'F')
			return c-'A'+10;
		
		if (c >= 'a' && c <= 'f')
			return c-'a'+10;
		
		return -1;
	}

	/**
	 * Takes either a BDF file, or a reference font file followed by a BDF file. The output name
	 * replaces everything after the last dot with "dmlfnt", so "fixed.bdf" becomes "fixed.dmlfnt";
	 * a name without a dot yields just "dmlfnt".
	 */
	static public void main(String[] args)
	{
		java.io.DataInputStream dis = null;
		java.io.FileOutputStream fos = null;
		String fname;
		PixmapFont refFont = null;
		if (args.length == 1)
			fname = args[0];
		else if (args.length == 2)
		{
			try
			{
				java.io.FileInputStream fis = new java.io.FileInputStream(args[0]);
				refFont = new PixmapFont(fis);
				fis.close();
			}
			catch (Exception e) {
				e.printStackTrace();
				return;
			}
			fname = args[1];
		}
		else
		{
			System.out.println("Bad Arguments");
			return;
		}
		java.io.File f = new java.io.File(fname);
		if (f.exists() && f.isFile())
		{
			long size = f.length();
			try
			{
				dis = new java.io.DataInputStream(new java.io.FileInputStream(f));
				// The whole file is read into memory, its length cast to int.
				byte[] buf = new byte[(int)size];
				dis.readFully(buf);

				BdfFont bf = new BdfFont(buf, 0, buf.length, refFont);
				String ofn =
					fname.substring(0, fname.lastIndexOf('.')+1)+"dmlfnt";
				fos = new java.io.FileOutputStream(ofn);
				bf.writeTo(fos);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally
			{
				try
				{
					if (dis != null) dis.close();
					if (fos != null) fos.close();
				}
				catch (java.io.IOException i) {}
			}
		}
		else
		{
			System.out.println("Argument is no file: "+fname);
		}
	}

	/**
	 * A 256-entry table indexed by single-byte encoding, assigned directly as encodingTable when
	 * the charset name is "KOI8-1".
	 */
	public static final char[] encodingTable_KOI8_1 =
	{
		(char)0x0000,(char)0x0001,(char)0x0002,(char)0x0003,
		(char)0x0004,(char)0x0005,(char)0x0006,(char)0x0007,
		(char)0x0008,(char)0x0009,(char)0x000a,(char)0x000b,
		(char)0x000c,(char)0x000d,(char)0x000e,(char)0x000f,
		(char)0x0010,(char)0x0011,(char)0x0012,(char)0x0013,
		(char)0x0014,(char)0x0015,(char)0x0016,(char)0x0017,
		(char)0x0018,(char)0x0019,(char)0x001a,(char)0x001b,
		(char)0x001c,(char)0x001d,(char)0x001e,(char)0x001f,
		(char)0x0020,(char)0x0021,(char)0x0022,(char)0x0023,
		(char)0x0024,(char)0x0025,(char)0x0026,(char)0x0027,
		(char)0x0028,(char)0x0029,(char)0x002a,(char)0x002b,
		(char)0x002c,(char)0x002d,(char)0x002e,(char)0x002f,
		(char)0x0030,(char)0x0031,(char)0x0032,(char)0x0033,
		(char)0x0034,(char)0x0035,(char)0x0036,(char)0x0037,
		(char)0x0038,(char)0x0039,(char)0x003a,(char)0x003b,
		(char)0x003c,(char)0x003d,(char)0x003e,(char)0x003f,
		(char)0x0040,(char)0x0041,(char)0x0042,(char)0x0043,
		(char)0x0044,(char)0x0045,(char)0x0046,(char)0x0047,
		(char)0x0048,(char)0x0049,(char)0x004a,(char)0x004b,
		(char)0x004c,(char)0x004d,(char)0x004e,(char)0x004f,
		(char)0x0050,(char)0x0051,(char)0x0052,(char)0x0053,
		(char)0x0054,(char)0x0055,(char)0x0056,(char)0x0057,
		(char)0x0058,(char)0x0059,(char)0x005a,(char)0x005b,
		(char)0x005c,(char)0x005d,(char)0x005e,(char)0x005f,
		(char)0x0060,(char)0x0061,(char)0x0062,(char)0x0063,
		(char)0x0064,(char)0x0065,(char)0x0066,(char)0x0067,
		(char)0x0068,(char)0x0069,(char)0x006a,(char)0x006b,
		(char)0x006c,(char)0x006d,(char)0x006e,(char)0x006f,
		(char)0x0070,(char)0x0071,(char)0x0072,(char)0x0073,
		(char)0x0074,(char)0x0075,(char)0x0076,(char)0x0077,
		(char)0x0078,(char)0x0079,(char)0x007a,(char)0x007b,
		(char)0x007c,(char)0x007d,(char)0x007e,(char)0x007f,
		(char)0x0080,(char)0x0081,(char)0x0082,(char)0x0083,
		(char)0x0084,(char)0x0085,(char)0x0086,(char)0x0087,
		(char)0x0088,(char)0x0089,(char)0x008a,(char)0x008b,
		(char)0x008c,(char)0x008d,(char)0x008e,(char)0x008f,
		(char)0x0090,(char)0x0091,(char)0x0092,(char)0x0093,
		(char)0x0094,(char)0x0095,(char)0x0096,(char)0x0097,
		(char)0x0098,(char)0x0099,(char)0x009a,(char)0x009b,
		(char)0x009c,(char)0x009d,(char)0x009e,(char)0x009f,
		(char)0x00a0,(char)0x00a1,(char)0x00a2,(char)0x00a3,
		(char)0x00a4,(char)0x00a5,(char)0x00a6,(char)0x00a7,
		(char)0x00a8,(char)0x00a9,(char)0x00aa,(char)0x00ab,
		(char)0x00ac,(char)0x00ad,(char)0x00ae,(char)0x00af,
		(char)0x00b0,(char)0x00b1,(char)0x00b2,(char)0x00b3,
		(char)0x00b4,(char)0x00b5,(char)0x00b6,(char)0x00b7,
		(char)0x00b8,(char)0x00b9,(char)0x00ba,(char)0x00bb,
		(char)0x00bc,(char)0x00bd,(char)0x00be,(char)0x00bf,
		(char)0x044e,(char)0x0430,(char)0x0431,(char)0x0446,
		(char)0x0434,(char)0x0435,(char)0x0444,(char)0x0433,
		(char)0x0445,(char)0x0438,(char)0x0439,(char)0x043a,
		(char)0x043b,(char)0x043c,(char)0x043d,(char)0x043e,
		(char)0x043f,(char)0x044f,(char)0x0440,(char)0x0441,
		(char)0x0442,(char)0x0443,(char)0x0436,(char)0x0432,
		(char)0x044c,(char)0x044b,(char)0x0437,(char)0x0448,
		(char)0x044d,(char)0x0449,(char)0x0447,(char)0x044a,
		(char)0x042e,(char)0x0410,(char)0x0411,(char)0x0426,
		(char)0x0414,(char)0x0415,(char)0x0424,(char)0x0413,
		(char)0x0425,(char)0x0418,(char)0x0419,(char)0x041a,
		(char)0x041b,(char)0x041c,(char)0x041d,(char)0x041e,
		(char)0x041f,(char)0x042f,(char)0x0420,(char)0x0421,
		(char)0x0422,(char)0x0423,(char)0x0416,(char)0x0412,
		(char)0x042c,(char)0x042b,(char)0x0417,(char)0x0428,
		(char)0x042d,(char)0x0429,(char)0x0427,(char)0x042a
	}; /* encodingTable_KOI8_1 */
}
