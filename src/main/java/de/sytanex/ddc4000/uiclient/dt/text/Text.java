/*
 * Lays out a sequence of text parts into one flat array of drawable characters, places it inside
 * the component's box, and paints it with one of several overflow treatments: plain clipping, a
 * cut string at one end, a horizontal ticker, a rolling ticker with a separator, or word-wrapped
 * lines that scroll vertically. Setters that affect geometry require the component to be
 * deactivated and mark the layout stale by setting textWidth to -1. setActivated turns String
 * parts into subscribed Variables or glyphs, runs recalcTextPosition and, for animated modes,
 * registers the timer. Variable changes re-run the layout and repaint, while onTimer advances
 * tickerOffset, which draw subtracts from the x origin (single line) or the y origin (multiline).
 */
package de.sytanex.ddc4000.uiclient.dt.text;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.Component;
import de.sytanex.ddc4000.uiclient.dt.Dialog;
import de.sytanex.ddc4000.uiclient.dt.Screen;
import de.sytanex.ddc4000.uiclient.dt.variable.Variable;
import de.sytanex.ddc4000.uiclient.dt.variable.VariablePart;
import de.sytanex.ddc4000.uiclient.font.GlyphList;

/**
 * Class Text, a text component.
 */
public class Text extends Component implements Variable.ChangeListener,Component.TimerListener
{
	// Text alignments:
	
	/** Text alignment left */
	public static final int LEFT= 0;
	/** Text alignment center */
	public static final int CENTER= 1;
	/** Text alignment right */
	public static final int RIGHT= 2;
	
	/** Text vertical alignment top */
	public static final int  TOP= 0;
	/** Text vertical alignment top plus 1 */
	public static final int  TOP_PLUS1= 1;	
	/** Text vertical alignment middle minus 1 */
	public static final int  MIDDLE_MINUS1= 2;
	/** Text vertical alignment middle */
	public static final int  MIDDLE= 3;
	/** Text vertical alignment middle plus 1 */
	public static final int  MIDDLE_PLUS1= 4;
	/** Text vertical alignment bottom minus 1*/
	public static final int  BOTTOM_MINUS1= 5;
	/** Text vertical alignment bottom */
	public static final int  BOTTOM= 6;
	
	// Cut modes
	
	/** No cut  */
	public static final int CUT_NOT= 0;
	/** Cut left */
	public static final int CUT_LEFT= 1;
	/** Cut right */
	public static final int CUT_RIGHT= 2;
	/** Cut with selection ticker (automatic horizontal scroller) */
	public static final int CUT_SELTICKER= 3;
	/** Cut ticker (automatic horizontal scroller) */
	public static final int CUT_TICKER= 3;
	/** Cut multi line (automatic scroller) */
	public static final int CUT_MULTILINE= 5;
	
	/** Cut with roll ticker (automatic continuous horizontal scroller) */
	public static final int CUT_ROLLTICKER= 6;
	

	/**
	 * Ticker timing defaults: milliseconds between animation steps, pixels moved per step, and
	 * milliseconds to pause before scrolling starts again.
	 */
	public static final int DEFAULT_TICKER_DELAY= 200;
	public static final int DEFAULT_TICKER_STEPSIZE= 4;
	public static final int DEFAULT_TICKER_WAIT= 2000;

	/**
	 * Default marker drawn where text is truncated, and default separator drawn between the end of
	 * a rolling ticker and its repeated start; the setters accept at most 10 characters for
	 * either.
	 */
	public static final String DEFAULT_CUT_TEXT= "...";
	public static final String DEFAULT_ROLL_TEXT= "  +++  ";
	
	/**
	 * The texts to be drawn. A DrawableString or a Variable.
	 */
	private Object[] textParts = null;

	/**
	 * Reusable one-element array that lets setText pass a single DrawableString through
	 * setTextParts; setText recognises it by identity to replace the string in place.
	 */
	private DrawableString[] singleTextPart= new DrawableString[1];
	
	private int horAlignment= LEFT;
	private int verAlignment= TOP;
	/**
	 * Pixel offset of the text origin inside the component, set by the alignment step of
	 * recalcTextPosition.
	 */
	private int textX, textY;
	/**
	 * textWidth is one less than the summed character widths; -1 marks a stale layout and 0 an
	 * empty one, and draw paints nothing in either case.
	 */
	private int textWidth, textHeight;
	
	/**
	 * All parts' characters in order, rebuilt on every layout; only the first drawableCharsLen
	 * entries are valid, and the capacity is fixed at first layout from the cut mode.
	 */
	private DrawableCharacter[] drawableChars= null;
	private int drawableCharsLen= 0;	
	/**
	 * -1 means no background fill; otherwise a colour index in 0..254.
	 */
	private int backgroundColorIndex= -1;
	/**
	 * Set by every layout so that the next redraw repaints the whole component instead of only the
	 * text rectangle.
	 */
	private boolean nextRedrawIsFull= false;
	private boolean textHasVariables= false;

	private int  tickerDelay= DEFAULT_TICKER_DELAY ;
	private int  tickerStepSize= DEFAULT_TICKER_STEPSIZE ;
	private int  tickerWait= DEFAULT_TICKER_WAIT;
	private String  cutText= DEFAULT_CUT_TEXT;
	private String rollText= DEFAULT_ROLL_TEXT;
	private DrawableString cutDrawableString;
	private DrawableString rollDrawableString;
	
	private int cutMode= CUT_NOT;	// 0: ""/starts at 0, 1: left, 2: right, 3: ticker
	
	private int cutStartIndex= 0;
	
	/**
	 * -1 is also used, set when the text fits; onTimer ignores any value it has no case for.
	 */
	private int tickerMode= 0;		// 0:start, 1:running, 2:end
	/**
	 * tickerOffset is how far the content is shifted left or up; tickerOffsetEnd is the overflow
	 * distance after which a non-rolling ticker returns to its start.
	 */
	private int tickerOffset= 0;
	private int tickerOffsetEnd= 0;
	
	/**
	 * Value handed to the timer by getDelay; it alternates between the pause time and the step
	 * time as the ticker changes state.
	 */
	private int actTickerDelay;
	
	
	/**
	 * Hyphen glyph cached from the font for hard line breaks; it is cleared when the font changes
	 * and replaced by a zero-width character when unavailable or too wide.
	 */
	private DrawableCharacter hyphenChar= null;
	
/////////////////////////////
// the following only in CUT_MULTILINE mode:

	static class LineInfo
	{
		int index= 0;
		int length= 0;
		int xOffset= 0;
		boolean hasHyphen= false;
	}
	
	/**
	 * lineCount includes the line being built while wrapping; lineInfos holds at most 20 lines;
	 * lineDistance is extra spacing between lines and may be negative.
	 */
	private int lineCount= 0;
	private LineInfo[] lineInfos= null;
	private int lineDistance= 0;
		
	
	/**
	 * constructor
	 * @param aCenter	the center object
	 * @param aDialog	the parent dialog object
	 */
	public Text( Center aCenter, Dialog aDialog )
	{
		super(aCenter, aDialog );
	}

	/**
	 * Disposes of this component, rendering it unusable.
	 */
	public void dispose()
	{
		super.dispose();
		
		// Disposes every DrawableString part and empties the array before the holder below is
		// released.
		setTextParts(null);
		
		if (singleTextPart[0] != null) singleTextPart[0].dispose();
		singleTextPart= null;
		
		if (cutDrawableString != null) {
			cutDrawableString.dispose();
			cutDrawableString= null;
		}
		
		if (rollDrawableString != null) {
			rollDrawableString.dispose();
			rollDrawableString= null;
		}
		
		drawableChars= null;
		hyphenChar= null;
		lineInfos= null;
	}
	
	/**
	 * Gets all text parts:
	 * An object array  consisting of String objects (primitive text)
	 * or Variable or DrawableString objects.
	 * @return  the text components
	 */
	public Object[] getTextParts( )
	{
		return textParts;
	}
	
	/**
	 * Sets a text to be drawn with all attributes default (horizontal alignment, vertical alignment ... ).
	 * @param aText <code>DrawableString</code> instance to be drawn.
	 */
	public void setText( DrawableString aText )
	{
		// A null text removes all parts and disposes them.
		if ( aText == null )
		{
			setTextParts(null);
			return;
		}
		
		// The first switch to the holder goes through setTextParts, which disposes the previous
		// parts, assigns the font and re-lays out.
		if ( textParts != singleTextPart )
		{
			singleTextPart[0]= aText;
			setTextParts(singleTextPart);
			return;
		}

		// The same instance again changes nothing and causes no repaint.
		if ( singleTextPart[0] == aText ) return;
	
		textHasVariables= false;
		singleTextPart[0]= aText;
		
		// While inactive the string is detached from any font and the layout marked stale;
		// activation attaches the font and measures.
		if ( !activated )
		{
			aText.setFont(null);
			textWidth= -1;
		}
		else
		{
			aText.setFont( getEffectiveFont() );
			recalcTextPosition();
			redraw();
		}
	}
	
	/**
	 * Sets a text to be drawn. This text consists of an array of parts
	 * which may be string contants or <code>DrawableString</code> instances
	 * or <code>Variable</code> instances.
	 * @param parts of the text to be drawn: may be one of following:
	 * <p>
	 *    string constants (<code>java.lang.String</code> instances),
	 *    <code>DrawableString</code> instances or
	 *    <code>Variable</code> instances.
	 * </p>
	 */
	public void setTextParts( Object[] parts )
	{
		// Passing the current array again is a no-op, so changing its elements and passing it back
		// does not trigger a re-layout.
		if ( textParts == parts ) return;
		
		// Old DrawableString parts are disposed and every slot of the old array is nulled, so the
		// caller must not reuse that array.
		if ( textParts != null )
		{
			int len= textParts.length;
			for ( int i=0; i<len; i++ )
			{
				Object obj= textParts[i];
				if ( obj instanceof DrawableString )
				{
					((DrawableString)obj).dispose();
				}
				else if ( obj instanceof Variable )
				{
					((Variable)obj).removeChangeListener(this);
				}
				textParts[i]= null;
			}
		}
		textHasVariables= false;
		
		textParts= parts;
		if ( textParts != null )
		{
			int len= textParts.length;
			for ( int i=0; i<len; i++ )
			{
				Object obj= textParts[i];
				// Only String and DrawableString elements are accepted; anything else, null and
				// Variable instances included, throws IllegalArgumentException.
				if (obj instanceof String)
				{
					textHasVariables= true;
				}
				else if (obj instanceof DrawableString)
				{
					((DrawableString)obj).setFont(
						(activated)? getEffectiveFont(): null);
				}
				else
				{
					throw new IllegalArgumentException();
				}
			}			
		}
		
		// Inactive: the layout is only marked stale and computed on activation.
		if ( !activated ) textWidth= -1;
		else if ( textHasVariables )
		{
			// String parts are resolved on activation, so the text is activated again.
			setActivated(false);
			setActivated(true);
			redraw();
		}
		else
		{
			recalcTextPosition();
			redraw();
		}
		
	}

	/**
	 * Sets the color index
	 * @param aColorIndex see superclass
	 * @see de.sytanex.ddc4000.uiclient.dt.Component#setColorIndex(int) 
	 */
	public void setColorIndex( int aColorIndex )
	{
		ensureAllowed( 32 );

		// A colour change needs only a repaint, not a new layout, because it doesn't change
		// geometry.
		if ( colorIndex == aColorIndex) return;
		
		colorIndex= aColorIndex;

		if ( activated ) redraw();
	}
	
	/**
	 * Sets the font.
	 *  This function must be called before this component is activated.
	 * <p>
	 *  Position-, size-oriented attributes must be set before this component is activated.
	 * </p>
	 * @param aFont specifies the used font <code>Font</code>.
	 * @see de.sytanex.ddc4000.uiclient.dt.Component#setFont(Font) for details
	 */
	public void setFont( Font aFont )
	{
		ensureDeactivated();
	
		if ( font == aFont )	return;		
		super.setFont( aFont );
		
		// The cached hyphen belongs to the old font and is fetched again on the next multiline
		// layout.
		hyphenChar= null;
	
		textWidth= -1;
	}
	
	/**
	 * Gets background color index.
	 * @return  the background color index.
	 */
	public int getBackgroundColorIndex()
	{
		return backgroundColorIndex;
	}

	/**
	 * Sets background color index.
	 * valid range: 0...254, other values switch the background off.
	 * @param color the background color index (optional)
	 */
	public void setBackgroundColorIndex(int color)
	{
		ensureAllowed( 32 );
		// Out-of-range values turn the fill off, for example 255 or -5 both become -1.
		if ( color < 0 || color >= 255 ) color= -1;
		
		if ( backgroundColorIndex == color )	return;
		
		backgroundColorIndex= color;

		if ( activated ) redraw();
	}
	
	/**
	 * Gets the horizontal text alignment (see predefined text alignment constants <code>LEFT</code>, <code>CENTER</code>, <code>RIGHT</code>).
	 * @return the horizontal text alignment
	 */
	public int getHorAlignment()
	{
		return horAlignment;
	}
	
	/**
	 * Gets the vertical text alignment (see predefined text alignment constants <code>TOP</code> ... <code>BOTTOM</code>).
	 * @return the vertical text alignment
	 */
	public int getVerAlignment()
	{
		return verAlignment;
	}

	/** 
	 * Sets horizontal text alignment.
	 * The default horizontal alignment is <code>LEFT</code>.
	 * @param align may be <code>LEFT</code>, <code>CENTER</code> or <code>RIGHT</code>.
	 * @see de.sytanex.ddc4000.uiclient.dt.text.Text#setVerAlignment(int) 
	 */
	public void setHorAlignment( int align )
	{
		ensureDeactivated();
	
		if ( horAlignment == align ) return;
		horAlignment= align;
		
		// Alignment is applied only in recalcTextPosition, so the layout is marked stale here.
		textWidth= -1;
	}
	
	/** 
	 * Sets vertical text alignment.
	 * The default vertical alignment is <code>TOP</code>.
	 * @param align may be one of <code>TOP</code>, <code>TOP_PLUS1</code>, <code>MIDDLE_MINUS1</code>, <code>MIDDLE</code>,
	 * <code>MIDDLE_PLUS1</code>, <code>BOTTOM_MINUS1</code> or <code>BOTTOM</code>.
	 * @see de.sytanex.ddc4000.uiclient.dt.text.Text#setHorAlignment(int) 
	 */
	public void setVerAlignment( int align )
	{
		ensureDeactivated();
	
		if ( verAlignment == align ) return;
		verAlignment= align;
		
		textWidth= -1;
	}
	
	/**
	 * Gets the cut mode 
	 * @return the cut mode
	 */
	public int getCutMode()
	{
		return cutMode;
	}

	/** 
	 * Gets the current cut text
	 * @return the cut text
	 */
	public String getCutText()
	{
		return cutText;
	}

	private DrawableString getCutDrawableString()
	{
		// Created lazily from cutText; setCutText disposes it so the next call builds it from the
		// new text, and the layout assigns its font.
		if (cutDrawableString == null)
		{
			cutDrawableString= new DrawableString(center, cutText);
		}
		return cutDrawableString;
	}
	
	/**
	 * Gets the current roll text
	 * @return the roll text
	 */
	public String getRollText()
	{
		return rollText;
	}
	
	private DrawableString getRollDrawableString()
	{
		if (rollDrawableString == null)
		{
			rollDrawableString= new DrawableString(center, rollText);
		}
		return rollDrawableString;		
	}
	
	/**
	 * Gets the current ticker delay
	 * @return the ticker delay
	 */
	public int getTickerDelay()
	{
		return tickerDelay;
	}
	
	/**
	 * Gets the current ticker step size
	 * @return the ticker step size
	 */
	public int getTickerStepSize()
	{
		return tickerStepSize;
	}
	
	/**
	 * Gets the current ticker wait time
	 * @return the ticker wait time
	 */
	public int getTickerWait()
	{
		return tickerWait;
	}

	/** 
	 * Sets cut mode. Allowed values are <code>CUT_NOT</code>, <code>CUT_LEFT</code>, <code>CUT_RIGHT</code>, 
	 * <code>CUT_TICKER</code>, <code>CUT_MULTILINE</code> and <code>CUT_ROLLTICKER</code>. The default value is <code>CUT_NOT</code>.
	 * @param mode the cut mode.
	 */
	public void setCutMode(int mode)
	{
		// The mode fixes the size of drawableChars at first layout and decides timer registration
		// in setActivated, so it can only change while deactivated.
		ensureDeactivated();
		cutMode= mode;		
	}

	/**
	 * Sets display cut text.
	 *	This text is displayed if <code>CUT_LEFT</code> or <code>CUT_RIGHT</code> is used.
	 * @param string cut text (optional)
	 */
	public void setCutText( String string)
	{
		ensureDeactivated();
		// Null and texts longer than 10 characters are rejected; an empty string is allowed.
		if (string == null || string.length() > 10)
			throw new IllegalArgumentException();
		
		cutText= string;
		
		if (cutDrawableString != null)
		{
			cutDrawableString.dispose();
			cutDrawableString= null;
		}
	}
	
	/**
	 * Sets display roll text.
	 * This text is displayed if <code>CUT_ROLLTICKER</code> is used.
	 * @param string roll text (optional)
	 */
	public void setRollText( String string)
	{
		ensureDeactivated();
		if (string == null || string.length() > 10)
			throw new IllegalArgumentException();
		
		rollText= string;		
		
		if (rollDrawableString != null)
		{
			rollDrawableString.dispose();
			rollDrawableString= null;
		}		
	}
	
	/**
	 * Sets ticker delay time in millisconds.
	 * The ticker delay specifies the time between two animation steps of the ticker.
	 * The default ticker delay is 200 Milliseconds.
	 * @param delay the ticker delay in milliseconds (optional)
	 */
	public void setTickerDelay(int delay)
	{
		ensureDeactivated();
		
		if (delay <= 0) throw new IllegalArgumentException("param <= 0");
		tickerDelay= delay;
	}

	/**
	 * Sets ticker step size in pixels.
	 * The ticker stepsize specifies the shift in pixels between two animation steps of the ticker.
	 * Default stepsize is 4 pixels.
	 * @param stepsize the ticker stepsize in pixel (optional)
	 */
	public void setTickerStepSize(int stepsize)
	{
		ensureDeactivated();
		
		// Zero or negative step sizes are rejected so that each timer step moves the text.
		if (stepsize <= 0) throw new IllegalArgumentException("param <= 0");		
		tickerStepSize= stepsize;
	}

  	/**
  	 * Sets ticker wait time in milliseconds.
  	 * The ticker wait time specifies how long the ticker waits at the start of the
  	 * scrolling text until it scrolls again.
  	 * @param wait wait time
  	 */
	public void setTickerWait(int wait)
	{
		ensureDeactivated();
		
		tickerWait= wait;
	}

	/**
	 * Sets line distance in pixels.
	 * The default value is 0.
	 * @param aLineDistance the line distance
	 */
	public void setLineDistance(int aLineDistance)
	{
		ensureDeactivated();
		
		// Negative values let lines overlap; the layout limits this to half the font height.
		lineDistance= aLineDistance;
	}
	
//////////////////////////////

	private void recalcTextPosition()
	{
		// Allocated only once, with a capacity chosen by the cut mode at that moment.
		if (drawableChars == null)
		{
			if (cutMode == CUT_MULTILINE)
			{
				drawableChars= new DrawableCharacter[1024];
			}
			else
			{
				drawableChars= new DrawableCharacter[256];
			}
		}
		
		// With no parts everything is zeroed, so draw's width check skips painting and the ticker
		// sees no overflow.
		if (textParts == null)
		{
			textWidth= 0;
			textHeight= 0;
			drawableCharsLen= 0;
			
			textX= 0;
			textY= 0;

			nextRedrawIsFull= true;
			tickerOffset= 0;

			lineCount= 0;

			tickerOffsetEnd= 0;
			return;
		}

		// text is given:

		int len= textParts.length;
		
		Font effectiveFont= getEffectiveFont();
		
		textWidth= 0;
		// Single-line height; the multiline branch replaces it with the height of all lines.
		textHeight= effectiveFont.getHeight();
		tickerOffsetEnd= 0;
		
		// Example: font height 12 and lineDistance -8 gives 8 > 6, so lineDistance becomes -6; the
		// field itself is overwritten.
		if (-lineDistance > textHeight / 2) lineDistance= -textHeight / 2;	// works only in CUT_MULTILINE mode

		int charIdx= 0;
		int i;
		
		for ( i=0; i<len; i++ )
		{
			Object obj= textParts[i];
			
			DrawableString textPart;
			// A Variable renders its current value in the font; a DrawableString gets the font
			// assigned.
			if (obj instanceof Variable)
			{
				textPart= ((Variable)obj).getValueAsDrawableString(effectiveFont);
			}
			else
			{
				textPart= (DrawableString)obj;
				textPart.setFont(effectiveFont);
			}
			
			textWidth+= textPart.getWidth();			
			// copyChars appends the part's characters and returns the next free index.
			charIdx= textPart.copyChars(drawableChars, charIdx);
		}
		drawableCharsLen= charIdx;
		// Summed widths of 50 are stored as 49; draw adds the pixel back when filling the
		// background.
		if (textWidth > 0) textWidth--;
		
		if (cutMode == CUT_MULTILINE)
		{
			// cut multiline:
			
			textX= 0;
			cutStartIndex= 0;
			lineCount= 1;

			// Twenty line slots are created once, matching the 20-line limit checked when a new
			// line starts.
			if (lineInfos == null)
			{
				lineInfos= new LineInfo[20];
				for (i=0; i<20; i++)
				{
					lineInfos[i]= new LineInfo();
				}
			}
			
			if (hyphenChar == null)
			{
				hyphenChar= effectiveFont.getCharacter('-');
				if (hyphenChar == null) hyphenChar= DrawableCharacter.nullCharacter;
			}
			
			int hyphenWidth= hyphenChar.getWidth();
			
			// A hyphen wider than the whole component is replaced by a zero-width character, so
			// hard breaks still work.
			if (hyphenWidth > width)
			{
				hyphenChar= DrawableCharacter.nullCharacter;
				hyphenWidth= 0;
			}
			
			// Width learned from the first space seen and used when trailing spaces are trimmed
			// from a line.
			int spaceWidth= -1;
			
			LineInfo lineInfo= lineInfos[0];
			int lineLen= 0;
			int xw= 0;
			// posCharIdx is the current line's first character, or -1 between lines; xw is the
			// line's pixel width so far.
			int posCharIdx= -1;
			
			for (charIdx= 0; charIdx < drawableCharsLen; charIdx++)
			{
				DrawableCharacter dc= drawableChars[charIdx];
				char ch= dc.getCharacter();
				
				if (ch == ' ')
				{
					// space char:
					
					if (spaceWidth < 0)
					{
						spaceWidth= dc.getWidth();
					}
					
					if (posCharIdx < 0)	continue;	// ignore spaces at the start of a new line
					
					// continue to append space:
				}
				else	// ch != ' '
				{
					// not space char:

					if (posCharIdx < 0)
					{
						// lineInfos[lineCount-1] is the slot for the new line; once 20 lines exist
						// the rest of the text is not laid out.
						if (lineCount < 20)
						{
							lineInfo= lineInfos[lineCount-1];
							
							posCharIdx= charIdx;
							lineLen= 0;
							xw= 0;
						}
						else	// lc >= 20
						{
							// 20 Zeilen-Grenze 
							break;
						}
					}
					
					// A doubled '#' forces a line break and both characters are consumed; a single
					// '#' is laid out like any other character.
					if (ch == '#')
					{
						int sharp2Idx= charIdx + 1;
						if (sharp2Idx < drawableCharsLen)
						{
							DrawableCharacter dc2= drawableChars[sharp2Idx];
							char ch2= dc2.getCharacter();
							if (ch2 == '#')
							{
								// "##"
								
								lineInfo.index= posCharIdx;
								lineInfo.length= lineLen;
								lineInfo.hasHyphen= false;
								lineInfo.xOffset= xw;

								posCharIdx= -1;
								lineCount++;
								
								charIdx= sharp2Idx;
								continue;
							}
						}
					}	// if (ch == '#')
				}	// else  ch != ' '
				
				// try append character:
				
				int xw2= xw + dc.getWidth();				
				// The character fits when the line's width including it stays within the component
				// width.
				if (xw2 <= width)
				{
					lineLen++;
					xw= xw2;
				}
				else	// xw2 > width
				{
					// do not fit in line
					
					if (lineLen <= 1)
					{
						// unmoeglich (auch nur 1 char passt nicht in zeile):
						
						lineInfo.index= posCharIdx;
						// A line holding at most one character cannot be broken further, so it is
						// stored as it stands.
						lineInfo.length= lineLen;
						lineInfo.hasHyphen= false;
						lineInfo.xOffset= xw;

						posCharIdx= -1;
						lineCount++;
						if (lineLen > 0) charIdx--;
						continue;
					}
					else
					{
						// this is not the first character:
						
						if (ch != ' ')
						{
							// search witespace or '-' for possible line change:
							
							int k= charIdx-1;
							// Walks back through the line looking for a break point: a '-' stays
							// on this line, while a space ends the line before the run of spaces.
							// Example with 8-pixel characters and width 30: "ab cd" overflows at
							// 'c', the walk meets the space, and line one becomes "ab" with width
							// 16.
							int xw3= xw;
							int k3= lineLen;
							
							while (k3>=1)
							{
								dc= drawableChars[k];
								ch= dc.getCharacter();
								
								if (ch == '-')
								{
									// hyphen found, change line:

									lineInfo.index= posCharIdx;
									lineInfo.length= k3;
									lineInfo.hasHyphen= false;
									lineInfo.xOffset= xw3;

									posCharIdx= -1;
									lineCount++;
									break;
								}

								k--;
								k3--;
								xw3-= dc.getWidth();
								
								if (ch != ' ') continue;
							
								// white space found, change line:
								
								// pass all spaces backwards: 
								
								while ( k3>=1 && drawableChars[k].getCharacter() == ' ')
								{
									k--;
									k3--;
									xw3-= spaceWidth;
								}
								
								lineInfo.index= posCharIdx;
								lineInfo.length= k3;
								lineInfo.hasHyphen= false;
								lineInfo.xOffset= xw3;
								
								posCharIdx= -1;
								lineCount++;
								break;
							}
							
							// line changed: continue behind the break position
							if (posCharIdx < 0) charIdx= k;
							
							// No break point found: the word is hard-broken, with room reserved
							// for a hyphen.
							if (posCharIdx >= 0)
							{
								// neither hyphen nor white space found due to extreme lines,
								// last word must be broken.
								
								xw+= hyphenWidth;
										
								// search possible line change:

								while (lineLen >= 1)
								{
									if (xw > width)
									{
										// Gives back characters from the end of the line until the
										// line plus the hyphen fits.
										xw-= drawableChars[--charIdx].getWidth();
										lineLen--;
									}
									else
									{
										lineInfo.index= posCharIdx;
										lineInfo.length= lineLen;
										lineInfo.hasHyphen= true;
										lineInfo.xOffset= xw;
										
										posCharIdx= -1;
										lineCount++;
										
										// Steps back so that the loop's increment resumes at the
										// first character that did not fit on this line.
										charIdx--;
										break;
									}
								}
								
								// Reached when not even one character plus the hyphen fits; a
								// one-character line without hyphen is stored instead.
								if (posCharIdx >= 0)	// paranoia!
								{
									// line containing 1 character only
									
									lineInfo.index= posCharIdx;
									lineInfo.length= 1;
									lineInfo.hasHyphen= false;
									lineInfo.xOffset= drawableChars[posCharIdx].getWidth();

									charIdx= posCharIdx;
									posCharIdx= -1;
									lineCount++;
								}
							}	// posCharIdx >= 0
						}
						else	// ch == space
						{
							// remove spaces at line end:
							
							while (lineLen >= 1 && drawableChars[charIdx-1].getCharacter() == ' ')
							{
								// The overflowing character is a space: trailing spaces are
								// dropped from the line, and the loop then skips them as leading
								// spaces of the next line.
								charIdx--;
								lineLen--;
								xw-= spaceWidth;
							}
							
							lineInfo.index= posCharIdx;
							lineInfo.length= lineLen;
							lineInfo.hasHyphen= false;
							lineInfo.xOffset= xw;

							posCharIdx= -1;
							lineCount++;
						}	// ch = space
					}	// lineLen > 1
				}	// xw2 > width
			}	// for text
			
			// The loop ended in the middle of a line; it is kept only if something remains after
			// trimming, and otherwise the line count is reduced by one.
			if (posCharIdx >= 0)
			{
				// last partial line was not saved:
				
				// remove spaces at line end:

				while (lineLen >= 1 && drawableChars[charIdx-1].getCharacter() == ' ')
				{
					charIdx--;
					lineLen--;
					xw-= spaceWidth;
				}
				
				if (lineLen > 0)
				{
					// save it:
					
					lineInfo.index= posCharIdx;
					lineInfo.length= lineLen;
					lineInfo.hasHyphen= false;
					lineInfo.xOffset= xw;
				}
				else
					lineCount--;	// 0 length => no line
			}
			else lineCount--;	// no line was started
				
			// Example: 3 lines with font height 12 and lineDistance 2 give 36 + 4 = 40.
			textHeight= lineCount * effectiveFont.getHeight() + (lineCount - 1) * lineDistance;
		
			switch ( horAlignment )
			{
				case CENTER:
			
					// Turns each stored line width into a left offset: width 100 and a 60-pixel
					// line give 20 when centered and 40 when right aligned.
					for ( int dx=width,k=0; k<lineCount; k++)
					{
						int w=lineInfos[k].xOffset;
						lineInfos[k].xOffset= (w < 0)? 0: (dx-w) / 2;
					}
					break;
					
				case RIGHT:
					for ( int dx=width,k=0; k<lineCount; k++)
					{
						int w=lineInfos[k].xOffset;
						lineInfos[k].xOffset= dx-w;
					}
					break;
					
				default:
					for ( int k=0; k<lineCount; k++)
					{
						lineInfos[k].xOffset= 0;
					}
					break;
			}
			
			// Vertical overflow becomes the scroll distance, and scrolling starts after the pause;
			// needsTicking still requires the unwrapped width to exceed the component width.
			tickerOffsetEnd= textHeight - height;
			if (tickerOffsetEnd > 0)
			{
				tickerMode= 0;
				actTickerDelay= tickerWait;				
			}	
		}
		else if ( textWidth <= width )
		{
			// no cut necessary:
			
			int dx= width - textWidth;
			
			switch ( horAlignment )
			{
				case CENTER:
					textX=  (textWidth < 0)? 0: dx / 2;
					break;
				case RIGHT:
					textX= dx;
					break;
				default:
					textX= 0;
					break;
			}
			
			// -1 is a mode onTimer has no case for, and the long delay keeps the timer mostly idle
			// while the text fits.
			tickerMode= -1;
			actTickerDelay= 100000;

			lineCount= 1;
		}
		else
		{
			// cut is necessary

			textX= 0;
			cutStartIndex= 0;
			lineCount= 1;
			
			if (cutMode == CUT_LEFT || cutMode == CUT_RIGHT)
			{
				// CUT_LEFT needs nothing precomputed because draw truncates while painting; both
				// cut modes need the cut string measured in the current font.
				DrawableString cutString= getCutDrawableString();
				cutString.setFont(effectiveFont);
				
				if (cutMode == CUT_RIGHT)
				{
					int xw= textWidth;
					int cutX= width - cutString.getWidth();
					// Drops leading characters until the rest fits beside the cut string. Example:
					// width 50, cut string 12 so cutX is 38, textWidth 60 and 10-pixel characters
					// give 60, 50, 40, 30, so cutStartIndex ends at 3.
					for (int k=cutStartIndex; k<drawableCharsLen && xw > cutX; k++)
					{
						xw-= drawableChars[cutStartIndex++].getWidth();
					}
				}
			}
			else if (cutMode == CUT_TICKER)
			{
				// Example: textWidth 149 in a 100-pixel box scrolls up to 49 pixels.
				tickerOffsetEnd= textWidth - width;
			}
			else if (cutMode == CUT_ROLLTICKER)
			{
				DrawableString rollString= getRollDrawableString();
				// The roll string is measured in the current font; onTimer wraps the offset at
				// textWidth plus its width.
				rollString.setFont(effectiveFont);

				tickerOffsetEnd= textWidth - width;
			}

			// CUT_NOT also reaches this point, but needsTicking never animates it.
			tickerMode= 0;
			actTickerDelay= tickerWait;
		}

		// dy is the free vertical space; text taller than the box is pinned to the top. Example:
		// height 20 and textHeight 12 give dy 8, so MIDDLE is 4, MIDDLE_MINUS1 is 3, MIDDLE_PLUS1
		// is 5 and BOTTOM_MINUS1 is 7.
		int dy= height - textHeight;
		if (dy < 0)
		{
			textY= 0;
		}
		else
		{
			switch ( verAlignment )
			{
				case TOP:
					textY= 0;
					break;
					
				case TOP_PLUS1:
					textY= (dy > 0)? 1: 0;
					break;
				    
				case MIDDLE_MINUS1:
					textY= (dy > 1)? (dy /2 - 1): 0;
					break;
				    
				case MIDDLE:
					textY= dy / 2;
					break;
				    
				case MIDDLE_PLUS1:
					textY= (dy > 1)? (dy /2 + 1): dy;
					break;
				    
				case BOTTOM_MINUS1:
					textY= (dy > 0)? dy-1: 0;
					break;
					
				case BOTTOM:
					textY= dy;
					break;  

				default:
					textY= 0;
					break;
			}
		}

		// Every new layout restarts scrolling from the start and forces a full repaint.
		nextRedrawIsFull= true;
		tickerOffset= 0;
	}
	
	/**
	 * Activates or deactivates this component.
	 * @param flag <code>true</code> (activating) or <code>false</code> (deactivating)
	 */
	public void setActivated(boolean flag)
	{
		// Repeating the current state does nothing, so parts are resolved only once per
		// activation.
		if ( activated == flag ) return;

		if ( flag == true )
		{
			try
			{
				//////////////////////

				if (textParts != null)
				{
					Font effectiveFont= getEffectiveFont();
					
					int len= textParts.length;
					for( int i=0; i<len; i++ )
					{
						Object obj= textParts[i];

						if (obj instanceof String)
						{
							String varName= (String)obj;
							
							if (varName.length() > 0)
							{
								// A name starting with '/' is a glyph name replaced by a
								// one-character DrawableString; the replacement stays after
								// deactivation, and an unknown glyph name leaves the String in
								// place.
								if (varName.charAt(0) == '/')
								{
									try
									{
										char ch= GlyphList.getInstance().getUnicode(varName.substring(1));
										textParts[i]= new DrawableString(center, ch);
									}
									catch (IllegalArgumentException e)
									{
										// ignore
									}
								}
								else
								{
									// "name.part" splits at the first dot: the dialog's variable
									// is looked up by name and wrapped in a VariablePart for the
									// text after the dot.
									String varPart= null;
									int dotIndex= varName.indexOf('.');
									if (dotIndex >= 0)
									{
										varPart= varName.substring(dotIndex+1);
										varName= varName.substring(0, dotIndex);
									}
									Variable variable= dialog.getVariable(varName, true);
									
									if (varPart != null) variable= new VariablePart(variable, varPart);
									
									textParts[i]= variable;
									// Subscribing makes valueChanged re-layout whenever the
									// variable changes; deactivation unsubscribes.
									variable.addChangeListener(this);
								}
							}
						}
						else if (obj instanceof DrawableString)
						{
							((DrawableString)obj).setFont(effectiveFont);
						}
					}
				}
				
				//////////////////////

				recalcTextPosition();
				// The superclass is activated only after resolution and layout have succeeded.
				super.setActivated( true );
			}
			catch( RuntimeException e )	// e.g. IllegalArgumentException
			{
				// restore:
				
				if (textParts != null)
				{
					// Undoes resolution: Variables are unsubscribed and replaced by the name they
					// report, and strings lose their font, so a later activation starts over; the
					// exception is then rethrown.
					for( int i=0; i<textParts.length; i++ )
					{
						Object obj= textParts[i];

						if (obj instanceof Variable)
						{
							Variable variable= (Variable)obj;
							variable.removeChangeListener(this);
							textParts[i]= variable.getName();
						}
						else if (obj instanceof DrawableString)
						{
							((DrawableString)obj).setFont(null);
						}
					}					
				}
				
				super.setActivated(false);
				
				e.printStackTrace();
				
				throw e;
			}
			
			// CUT_SELTICKER has the same value as CUT_TICKER, so this registers the timer for both
			// tickers and for multiline scrolling.
			if (cutMode == CUT_SELTICKER || cutMode == CUT_ROLLTICKER || cutMode == CUT_MULTILINE) addTimerListener(this);

		}
		
		else		//	flag == false
		{
			// The timer is removed before the superclass is deactivated, so no tick arrives for an
			// inactive text.
			if (cutMode == CUT_SELTICKER || cutMode == CUT_ROLLTICKER || cutMode == CUT_MULTILINE) removeTimerListener(this);

			//////////////////////

			super.setActivated(false);

			if (textParts != null)
			{
				int len= textParts.length;
				for( int i=0; i<len; i++ )
				{
					Object obj= textParts[i];

					// Variables turn back into their names so that the next activation looks them
					// up and subscribes again.
					if (obj instanceof Variable)
					{
						Variable variable= (Variable)obj;
						variable.removeChangeListener(this);
						textParts[i]= variable.getName();
					}
					else if (obj instanceof DrawableString)
					{
						((DrawableString)obj).setFont(null);
					}
				}
			}			
		}
	}	
	
//////////////////////////////////////////////////////////////////////////////////////////////////	

	/**
	 * Draws this text component at the screen position (pX,pY), using the default text color index.
	 * @param screen the <code>Screen</code> object to be painted on.
	 * @param pX the x-position of the parent, to be added to this x position
	 * @param pY the y-position of the parent, to be added to this y position
	 */
	public void draw(Screen screen, int pX, int pY )
	{
		// A stale (-1) or empty layout draws nothing.
		if ( activated == false || textWidth <= 0 ) return;

		draw( screen, pX, pY, getEffectiveColorIndex(), backgroundColorIndex );
	}
	
	/**
	 * Draws this text component at the screen position (pX,pY), using a specific text color index.
	 * @param screen the <code>Screen</code> object to be painted on.
	 * @param pX the x-position of the parent, to be added to this x position
	 * @param pY the y-position of the parent, to be added to this y position
	 * @param aColorIndex	the color index to be used (negative indicates to use the normal color index).
	 */
	public void draw(Screen screen, int pX, int pY, int aColorIndex)
	{
		// An explicit colour is drawn without a background fill.
		draw( screen, pX, pY, aColorIndex, -1);
	}

	/**
	 * Synchronized like valueChanged, so a re-layout can't replace the character array or line
	 * data while it is being painted.
	 */
	synchronized void draw( Screen screen, int pX, int pY, int aColorIndex, int aBackgroundColorIndex )
	{
		if (activated == false || textWidth <= 0)
			return;
	
		if (!screen.isInClip(pX, pY, this)) return;
	
		super.draw(screen, pX, pY);
	
		int len= textParts.length;
		if (len <= 0)
			return;
	
		if ( aColorIndex < 0 ) aColorIndex= getEffectiveColorIndex();
	
		// Painting is clipped to the component's rectangle; the previous clip is restored at the
		// end.
		long oldclip= screen.clipClip(pX + x, pY + y, width, height);
	
		// From here pX and pY are the screen position of the text origin.
		pX+= textX + x;
		pY+= textY + y;
	
		// Multiline fills the whole component; a single line fills only the text, with the pixel
		// removed at layout added back.
		if (aBackgroundColorIndex >= 0)
			if (cutMode == Text.CUT_MULTILINE)
				screen.fillRect(pX - textX, pY - textY, width, height, aBackgroundColorIndex);
			else
				screen.fillRect(pX, pY, textWidth + 1, textHeight, aBackgroundColorIndex);
	
		int clipLeft= screen.getClipLeft();
		int clipRight= screen.getClipRight();
	
		if (cutMode == CUT_MULTILINE)
		{
			// clip in Y
			
			int clipTop= screen.getClipTop();
			int clipBottom= screen.getClipBottom();
		
			// The first line starts tickerOffset pixels above the text origin; lines that end
			// above the clip are skipped, and the loop stops below it.
			int cy= pY - tickerOffset;
			
			Font effectiveFont= getEffectiveFont();
			int fontheight= effectiveFont.getHeight();
			
			for (int k1= 0; k1 < lineCount && cy <= clipBottom; k1++, cy+= fontheight + lineDistance)
			{
				if (cy + fontheight < clipTop)	continue;
				
				LineInfo lineInfo= lineInfos[k1];
			
				int idx1= lineInfo.index;
				int idx2= idx1 + lineInfo.length;
			
				int cx= pX + lineInfo.xOffset;
				// Characters ending left of the clip are skipped, and drawing stops past the right
				// clip edge.
				for (int idx= idx1; idx < idx2 && cx <= clipRight; idx++)
				{
					DrawableCharacter dc= drawableChars[idx];
	
					int cx2= cx + dc.getWidth();
	
					if (cx2 >= clipLeft)
					{
						dc.drawAt(screen, cx, cy, aColorIndex);
					}
	
					cx= cx2;
				}
				
				// Lines ended by a hard word break get a hyphen after their last character.
				if (cx <= clipRight && lineInfo.hasHyphen)
				{
					hyphenChar.drawAt(screen, cx, cy, aColorIndex);
				}
			}	// for y

		}	// if multiline
		else	// singleline
		{
			// Text that fits, or overflowing text in CUT_NOT, is drawn whole and relies on the
			// component clip.
			if (textWidth <= width || cutMode == CUT_NOT)
			{
				// no cut
	
				int cx= pX;
				for (int idx= 0; idx < drawableCharsLen && cx <= clipRight; idx++)
				{
					DrawableCharacter dc= drawableChars[idx];
	
					int cx2= cx + dc.getWidth();
	
					if (cx2 >= clipLeft)
					{
						dc.drawAt(screen, cx, pY, aColorIndex);
					}
	
					cx= cx2;
				}
			}
			else	// cutMode && text to big
			{
				// draw cut text:
				
				if (cutMode == CUT_LEFT)
				{
					// Keeps the beginning of the text: characters are drawn until one would cross
					// the space reserved for the cut string, which is drawn where drawing stopped.
					int endx= pX + width - cutDrawableString.getWidth();
	
					int cx= pX;
					for (int idx = 0; idx < drawableCharsLen && cx <= clipRight; idx++)
					{
						DrawableCharacter dc= drawableChars[idx];
	
						int cx2= cx + dc.getWidth();
	
						if (cx2 >= clipLeft)
						{
							if (cx2 > endx)	// truncate text
								break;
	
							dc.drawAt(screen, cx, pY, aColorIndex);
						}
	
						cx= cx2;
					}
	
					cutDrawableString.drawAt(screen, cx, pY, aColorIndex);
				}
	
				else if (cutMode == CUT_RIGHT)
				{
					// Shows the end of the text: the cut string comes first, followed by the
					// characters from cutStartIndex computed during layout.
					cutDrawableString.drawAt(screen, pX, pY, aColorIndex);
					int cx= pX + cutDrawableString.getWidth();
	
					for (int idx= cutStartIndex; idx < drawableCharsLen && cx <= clipRight; idx++)
					{
						DrawableCharacter dc= drawableChars[idx];
	
						int cx2= cx + dc.getWidth();
	
						if (cx2 >= clipLeft)
						{
							dc.drawAt(screen, cx, pY, aColorIndex);
						}
	
						cx= cx2;
					}
				}
				
				else if (cutMode == CUT_TICKER)
				{
					pX-= tickerOffset;
					int cx= pX;
					for (int idx= 0; idx < drawableCharsLen && cx <= clipRight; idx++)
					{
						DrawableCharacter dc= drawableChars[idx];
	
						int cx2= cx + dc.getWidth();
	
						if (cx2 >= clipLeft)
						{
							dc.drawAt(screen, cx, pY, aColorIndex);
						}
	
						cx= cx2;
					}
				}
	
				else if (cutMode == CUT_ROLLTICKER)
				{
					// The text, the roll string and the text again are drawn in a row so that the
					// wrap is seamless; onTimer keeps the offset within one cycle.
					pX-= tickerOffset;
	
					int cx= pX;
					for (int idx= 0; idx < drawableCharsLen && cx <= clipRight; idx++)
					{
						DrawableCharacter dc= drawableChars[idx];
					
						int cx2= cx + dc.getWidth();
						
						if (cx2 >= clipLeft)
						{
							dc.drawAt(screen, cx, pY, aColorIndex);
						}
						
						cx= cx2;
					}
					
					rollDrawableString.drawAt(screen, cx, pY, aColorIndex);
					cx+= rollDrawableString.getWidth();
					
					for (int idx= 0; idx < drawableCharsLen && cx <= clipRight; idx++)
					{
						DrawableCharacter dc= drawableChars[idx];
					
						int cx2= cx + dc.getWidth();
						
						if (cx2 >= clipLeft)
						{
							dc.drawAt(screen, cx, pY, aColorIndex);
						}
						
						cx= cx2;
					}
				}
			}	// cutmode && text to big
		}
		
		screen.setClip(oldclip);
	}	// draw simpletext
	
	/**
	 * Method valueChanged() is called, if a variable of the active dialog has changed.
	 * If this component is active the text is recalculated and redrawn, otherwise nothing happens.
	 * @param var <code>Variable</code> which changed its value.
	 */
	public synchronized void valueChanged( Variable var )
	{
		if ( activated )
		{
			// A new value can change the width, so the whole layout is redone and scrolling
			// restarts.
			recalcTextPosition();
			
			redraw();
		}
	}	

	/**
	 * Redraws this component.
	 */
	public void redraw()
	{
		if ( activated == false ) return;
		
		// Multiline lines use their own offsets outside textX and textY, so they always repaint
		// the whole component; otherwise only the text rectangle is repainted.
		if ( nextRedrawIsFull || cutMode == CUT_MULTILINE)
		{
			// redraw enlarged for clipped characters;
			nextRedrawIsFull= false;
			super.redraw();
		}
		else
		{
			redraw(textX, textY, textWidth, textHeight);
		}
	}
	
	
//////////////////////////  ticker interface
	
	/**
	 * Callback method of interface TimerListener.
	 * @return the current repetition delay
	 */
	public int getDelay()
	{
		return actTickerDelay;
	}

	/**
	 * Callback method of interface TimerListener.
	 * @param timeCount the time count
	 */
	public void onTimer(long timeCount)
	{
		// State machine: mode 0 shows offset 0 and waits tickerWait, and mode 1 advances by
		// tickerStepSize every tickerDelay. Example: end 49 and step 4 give offsets 4 to 52; at 52
		// the next tick returns to mode 0 without a repaint, so the end position is held as well.
		if (!needsTicking()) return;

		switch (tickerMode)
		{
			case 0: // text start (with waiting time):		

				tickerMode= 1;
				tickerOffset= 0;
				actTickerDelay= tickerWait;

				break;
			
			case 1: // rolling
			
				if (cutMode != CUT_ROLLTICKER)
				{
					if (tickerOffset > tickerOffsetEnd)
					{
						tickerMode= 0;
						actTickerDelay= tickerWait;
						return;
					}
				}
				
				actTickerDelay= tickerDelay;
				tickerOffset+= tickerStepSize;
				
				if (cutMode == CUT_ROLLTICKER)
				{
					// Rolling wraps by one cycle of text plus separator: width 149 plus 40 is 189,
					// so offset 192 becomes 3.
					int xw= textWidth + rollDrawableString.getWidth();
					
					if (tickerOffset > xw)
					{
						tickerOffset-= xw;
					}
				}

				break;
			
			case 2: // text end:
			
				tickerMode= 1;
				tickerOffset= 0;
				actTickerDelay= tickerDelay;

				return;

			default:
				return;
		}

		// Repaints only after a change that moved the text; the return paths above leave the
		// display as it is.
		redraw();
	}
	
	private boolean needsTicking()
	{
		// Every mode, multiline included, animates only when the unwrapped text is wider than the
		// component.
		if (activated && textWidth > width)
		{
			if (cutMode == CUT_MULTILINE)
			{
				return (tickerOffsetEnd > 0)? true: false;
			}
			
			return (cutMode == CUT_TICKER || cutMode == CUT_ROLLTICKER);
		}
		else
		{
			return false;
		}
	}
}
