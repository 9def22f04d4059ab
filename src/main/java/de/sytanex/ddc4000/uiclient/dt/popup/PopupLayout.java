/*
 * Holds the look of a popup: background, entry and arrow pixmaps, margins, width limits, scroll
 * values and the text attributes used for entries. The constructor fills in defaults, and most
 * setters and getters just store and return values. The selected entry's pixmap and color index
 * fall back to the normal ones when they are unset. isScrollable decides from the visible-entry
 * limit, the arrow height and both arrow pixmaps whether a scrolled layout applies. copyAttributes
 * pushes the text values onto a Text object, so a layout is configured first and applied
 * afterwards.
 */
package de.sytanex.ddc4000.uiclient.dt.popup;

import de.sytanex.ddc4000.uiclient.dt.image.Pixmap;
import de.sytanex.ddc4000.uiclient.dt.text.Font;
import de.sytanex.ddc4000.uiclient.dt.text.Text;

/**
 * Layout fuer Popupelemente.
 */ 
 
public final class PopupLayout
{
 private Pixmap backgroundPixmap;
 /**
  * All pixmaps start as null. A null entrySelPixmap is replaced by entryPixmap in its getter.
  */
 private Pixmap entryPixmap, entrySelPixmap;
 /**
  * arrowUpPixmap and arrowDownPixmap must both be non-null for isScrollable. The arrow background
  * pixmap is not part of that check.
  */
 private Pixmap arrowBackgroundPixmap, arrowUpPixmap, arrowDownPixmap;
 /**
  * Non-null after construction, but setName also accepts null.
  */
 private String name;
 private int leftMargin, rightMargin;
 /**
  * The constructor does not set topMargin, bottomMargin or betweenHeight, so they start at 0.
  */
 private int topMargin, bottomMargin, betweenHeight;
 private int scrollStepSize;
 /**
  * A negative textSelColorIndex means the layout has no color of its own for the selected entry,
  * and the getter then returns textColorIndex.
  */
 private int textColorIndex, textSelColorIndex;
 private int textHorAlignment, textCutMode, textTickerDelay, textTickerStepSize, textTickerWait;
 private String textCutText, textRollText;
 private Font textFont;
 /**
  * A value of 0 or below means the visible entries are not limited, which also makes isScrollable
  * false.
  */
 private int maxVisibleEntries;
 private int maxWidth, maxWidthOffset, minWidth, minWidthOffset;
 /**
  * Starts at 0 because the constructor does not set it, so a layout is never scrollable until an
  * arrow height above 0 is set.
  */
 private int arrowHeight;

/**
 * Setzt die Defaults.
 */
 public PopupLayout(String aName)
 /*-----------------------------*/
 {
 	// A null name becomes the empty string, so getName returns non-null unless setName(null) is
 	// called later.
 	name = (aName != null) ? aName : "";
 	
 	leftMargin = 1;
 	rightMargin = 0;
 	
 	// -1 keeps isScrollable false until a positive limit is set.
 	maxVisibleEntries = -1;
 	scrollStepSize = 1;
 	
 	minWidth = 0;
 	minWidthOffset = 0;
 	maxWidth = 320;
 	maxWidthOffset = 0;
 	
 	textColorIndex = 0;
 	// -1 makes getTextSelColorIndex fall back to textColorIndex.
 	textSelColorIndex = -1;
 	textHorAlignment = 0;
 	textCutMode = 3;
 	// While these two texts stay null, copyAttributes leaves the Text's cut text untouched.
 	textCutText     = null;
 	textRollText    = null;
 	// The ticker values are copied onto each Text by copyAttributes without any check.
 	textTickerDelay = 200;
 	textTickerStepSize = 4;
 	textTickerWait  = 2000;
 }

/**
 * Setzt den Layout-Namen.
 */
 public void setName(String aName)
 /*-----------------------------*/
 {
 	// Unlike the constructor, this stores null as given. PopupLayoutHome compares names with
 	// compareTo, so a layout stored there needs a non-null name.
 	name = aName;
 }

/**
 * Gibt den Layout-Namen zurueck.
 * Rueck: Layout-Name oder null.
 */ 
 public String getName()
 /*-----------------*/
 {
 	return name;
 }

/**
 * Setzt das Layout-Hintergrundbild.
 */
 public void setBackgroundPixmap(Pixmap pixmap)
 /*------------------------------------------*/
 {
 	backgroundPixmap = pixmap;
 }

/**
 * Holt das Hintergrundbild.
 * Rueck: Hintergrundbild
 */
 public Pixmap getBackgroundPixmap()
 /*-------------------------------*/
 {
 	return backgroundPixmap;
 }

/**
 * Setzt den linken Rand.
 */
 public void setLeftMargin(int aLeftMargin)
 /*--------------------------------------*/
 {
 	leftMargin = aLeftMargin;
 }

/**
 * Holt den linken Rand.
 * Rueck: Rand
 */ 
 public int getLeftMargin()
 /*----------------------*/
 {
 	return leftMargin;
 }

/**
 * Setzt den rechten Rand.
 */ 
 public void setRightMargin(int aRightMargin)
 /*---------------------------------------*/
 {
 	rightMargin = aRightMargin;
 }

/**
 * Holt den rechten Rand.
 * Rueck: Rand
 */  
 public int getRightMargin()
 /*-----------------------*/
 {
 	return rightMargin;
 }

/**
 * Setzt den oberen Rand.
 */ 
 public void setTopMargin(int aTopMargin)
 /*------------------------------------*/
 {
 	topMargin = aTopMargin;
 }

/**
 * Holt den oberen Rand.
 * Rueck: Rand
 */   
 public int getTopMargin()
 /*----------------------*/
 {
 	return topMargin;
 }

/**
 * Setzt den unteren Rand.
 */
 public void setBottomMargin(int aBottomMargin)
 /*------------------------------------------*/
 {
 	bottomMargin = aBottomMargin;
 }

/**
 * Holt den unteren Rand.
 * Rueck: Rand
 */   
 public int getBottomMargin()
 /*-------------------------*/
 {
 	return bottomMargin;
 }

/**
 * Setzt den Abstand zwischen den Menueuberschriften.
 */
 public void setBetweenHeight(int aBetweenHeight)
 /*---------------------------------------------*/
 {
 	betweenHeight = aBetweenHeight;
 }

/**
 * Liefert den Abstand zwischen den Menueuberschriften.
 */ 
 public int getBetweenHeight()
 /*-------------------------*/
 {
 	return betweenHeight;
 }

/**
 * Liefert die Anzahl der Scrollschritte,
 * wenn nach oben oder unten gescrollt wird.
 */
 public int getScrollStepSize()
 {
	 return scrollStepSize;
 }

/**
 * Setzt die Anzahl der Scrollschritte, die
 * ausgefuehrt werden, wenn gescrollt wird.
 */
 public void setScrollStepSize(int aScrollStepSize)
 {
 	// Stored as given, with no range check.
 	scrollStepSize = aScrollStepSize;
 }

/**
 * Setzt die Anzahl der sichtbaren Elemente, die 
 * angezeigt werden.
 */
 public void setMaxVisibleEntries(int aMaxVisibleEntries)
 /*----------------------------------------------------*/
 {
 	// A value of 0 or below turns isScrollable off, whatever arrows are set.
 	maxVisibleEntries = aMaxVisibleEntries;
 }
 
 /**
 * Liefert die Anzahl der sichtbaren Elemente.
 */ 
 public int getMaxVisibleEntries()
 /*----------------------------*/
 {
 	return maxVisibleEntries;
 }
/**
 * Setzt die maximale Breite.
 */
 public void setMaxWidth(int aMaxWidth)
 /*----------------------------------*/
 {
 	maxWidth = aMaxWidth;
 }

/**
 * Holt die maximale Breite.
 * Rueck: max. Breite
 */  
 public int getMaxWidth()
 /*--------------------*/
 {
 	return maxWidth;
 }

/**
 * Setzt den Offset der maximalen Breite.
 */
 public void setMaxWidthOffset(int aMaxWidthOffset)
 /*----------------------------------------------*/
 {
 	maxWidthOffset = aMaxWidthOffset;
 }

/**
 * Holt den Offset der maximalen Breite.
 * Rueck: Offset-Wert fuer die max. Breite
 */   
 public int getMaxWidthOffset()
 /*--------------------------*/
 {
 	return maxWidthOffset;
 }

/**
 * Setzt die min. Breite.
 */
 public void setMinWidth(int aMinWidth)
 /*----------------------------------*/
 {
 	minWidth = aMinWidth;
 }

/**
 * Holt die min. Breite.
 * Rueck: min. Breite
 */  
 public int getMinWidth()
 /*--------------------*/
 {
 	return minWidth;
 }

/**
 * Setzt den Offset der minimalen Breite.
 */
 public void setMinWidthOffset(int aMinWidthOffset)
 /*----------------------------------------------*/
 {
 	minWidthOffset = aMinWidthOffset;
 }

/**
 * Holt den Offset der minimalen Breite.
 * Rueck: Offset-Wert der min. Breite
 */   
 public int getMinWidthOffset()
 /*--------------------------*/
 {
 	return minWidthOffset;
 }

/**
 * Liefert das Pixmap eines nicht markierten Eintrags.
 * Rueck: Pixmap des Eintrags
 */
 public Pixmap getEntryPixmap()
 /*--------------------------*/
 {
 	return entryPixmap;
 }

/**
 * Setzt das Pixmap eines nicht markierten Eintrags.
 */
 public void setEntryPixmap(Pixmap aEntryPixmap)
 /*------------------------------------------*/
 {
 	entryPixmap = aEntryPixmap;
 }

/**
 * Liefert das Pixmap eines markierten Eintrags.
 * Rueck: Pixmap eines markierten Eintrags oder das normale Pixmap
 */
 public Pixmap getEntrySelPixmap()
 /*-----------------------------*/
 {
 	// Example: with only entryPixmap set, both pixmap getters return it. With neither pixmap set,
 	// both return null.
 	return (entrySelPixmap != null) ? entrySelPixmap : entryPixmap;
 }

/**
 * Setzt das Pixmap eines markierten Eintrags.
 */
 public void setEntrySelPixmap(Pixmap aEntrySelPixmap)
 /*--------------------------------------------------*/
 {
 	entrySelPixmap = aEntrySelPixmap;
 }

/**
 * Setzt den Font.
 */
 public void setTextFont(Font font)
 /*--------------------------------*/
 {
 	textFont = font;
 }

/**
 * Holt den Font.
 * Rueck: Font
 */
 public Font getTextFont()
 /*---------------------*/
 {
 	return textFont;
 }

/**
 * Setzt den Farbindex der Defaultschrift.
 */
 public void setTextColorIndex(int aTextColorIndex)
 /*----------------------------------------------*/
 {
 	textColorIndex = aTextColorIndex;
 }
 
/**
 * Liefert den Farbindex der Defaultschrift.
 * Rueck: ColorIndex
 */ 
 public int getTextColorIndex()
 /*--------------------------*/
 {
 	return textColorIndex;
 }

/**
 * Liefert den ColorIndex des markierten Eintrags.
 * Rueck: ColorIndex des markierten Eintrags oder der Defaultschrift
 */ 
 public int getTextSelColorIndex()
 /*-----------------------------*/
 {
 	// Example: textSelColorIndex -1 with textColorIndex 5 gives 5. A textSelColorIndex of 0 gives
 	// 0, because 0 counts as set.
 	return (textSelColorIndex >= 0) ? textSelColorIndex : textColorIndex;
 }

/**
 * Setzt den ColorIndex der markierten Elemente.
 */ 
 public void setTextSelColorIndex(int aTextSelColorIndex)
 /*----------------------------------------------------*/
 {
 	textSelColorIndex = aTextSelColorIndex;
 }

/**
 * Setzt den horizontalen Ausrichtungsmode der Menutexte.
 */
 public void setTextHorAlignment(int aHorAlignment)
 /*----------------------------------------------*/
 {
 	textHorAlignment = aHorAlignment;
 }

/**
 * Liefert den horizontalen Ausrichtungsmode des Menutextes.
 */ 
 public int getTextHorAlignment()
 /*----------------------------*/
 {
 	return textHorAlignment;
 }

/**
 * Setzt den Mode fuer das Abschneiden von zu langem Text.
 */ 
 public void setTextCutMode(int aTextCutMode)
 /*----------------------------------------*/
 {
 	textCutMode = aTextCutMode;
 }
 
/**
 * Liefert den Mode fuer das Abschneiden von zu langem Text.
 */ 
 public int getTextCutMode()
 /*---------------------*/
 {
 	return textCutMode;
 }

/**
 * Setzt den alternative Text fuer zu langen Text.
 */ 
 public void setTextCutText (String text)
 /*------------------------------------*/
 {
 	textCutText = text;
 }

/**
 * Liefert den alternativen Text bei Ueberlaenge.
 */  
 public String getTextCutText()
 /*--------------------------*/
 {
 	return textCutText;
 }

/**
 * Setzt den Scrolltext bei rollenden zu langen Text.
 */ 
 public void setTextRollText(String text)
 /*-------------------------------------*/
 {
 	textRollText = text;
 }

/**
 * Liefert den Scrolltext bei rollenden zu langen Text.
 */ 
 public String getTextRollText()
 /*---------------------------*/
 {
 	return textRollText;
 }

/**
 * Setzt die Scrollgeschwindigkeit des Textes.
 */
 public void setTextTickerDelay(int aTextTickerDelay)
 /*------------------------------------------------*/
 {
 	textTickerDelay = aTextTickerDelay;
 }

/**
 * Liefert den Zeitabstand zwischen zwei Scrollschritten.
 * Rueck: Delay-Time
 */ 
 public int getTextTickerDelay()
 /*---------------------------*/
 {
 	return textTickerDelay;
 }

/**
 * Setzt die Stufenanzahl pro Scrollschritt.
 */
 public void setTextTickerStepSize(int aTextTickerStepSize)
 /*-------------------------------------------------------*/
 {
 	textTickerStepSize = aTextTickerStepSize;
 }

/**
 * Liefert die Anzahl der Scrollstufen pro Scrollschritt.
 * Rueck: Stufenanzahl
 */ 
 public int getTextTickerStepSize()
 /*------------------------------*/
 {
 	return textTickerStepSize;
 }

/**
 * Setzt die Wartezeit zwischen den einzelnen Scrolldurchgaengen.
 */ 
 public void setTextTickerWait(int aTextTickerWait)
 /*-----------------------------------------------*/
 {
 	textTickerWait = aTextTickerWait;
 }

/**
 * Liefert die Wartezeit zwischen den einzelnen Scrolldurchgaengen.
 * Rueck: Wartezeit
 */  
 public int getTextTickerWait()
 /*--------------------------*/
 {
 	return textTickerWait;
 }

/**
 * Setzt die Hoehe des Pfeils
 */
 public void setArrowHeight(int aArrowHeight)
 /*-----------------------------------------*/
 {
 	arrowHeight = aArrowHeight;
 }

/**
 * Liefert die Hoehe des Pfeils.
 */ 
 public int getArrowHeight()
 /*-----------------------*/
 {
 	return arrowHeight;
 }

/**
 * Setzt die Hintergrundgrafik fuer die Pfeile.
 */
 public void setArrowBackgroundPixmap(Pixmap pixmap)
 /*-----------------------------------------------*/
 {
 	arrowBackgroundPixmap = pixmap;
 }

/**
 * Liefert das Arrow-Hintergrund-Pixmap.
 * Rueck: Pixmap des Hintergrunds
 */ 
 public Pixmap getArrowBackgroundPixmap()
 /*-------------------------------------*/
 {
 	return arrowBackgroundPixmap;
 }

/**
 * Setzt die Pfeilgrafik nach oben.
 */
 public void setArrowUpPixmap(Pixmap pixmap)
 /*---------------------------------------*/
 {
 	arrowUpPixmap = pixmap;
 }

/**
 * Holt die Pfeilgrafik fuer oben.
 * Rueck: Pixmap nach oben
 */ 
 public Pixmap getArrowUpPixmap()
 /*----------------------------*/
 {
 	return arrowUpPixmap;
 }

/**
 * Liefert die Pfeilgrafik nach unten.
 */ 
 public Pixmap getArrowDownPixmap()
 /*------------------------------*/
 {
 	return arrowDownPixmap;
 }

/**
 * Setzt die Pfeilgrafik nach unten.
 */ 
 public void setArrowDownPixmap(Pixmap pixmap)
 /*-----------------------------------------*/
 {
 	arrowDownPixmap = pixmap;
 }

/**
 * Liefert <code>true</code>, wenn die Anzahl der sichtbaren Elemente
 * begrenzt ist und Pfeilhoehe sowie beide Pfeilgrafiken gesetzt sind.
 * Rueck: <code>true</code> wenn gescrolltes Layout
 */
 public boolean isScrollable()
 /*-------------------------*/
 {
 	// All four conditions must hold. Example: maxVisibleEntries 5 with arrowHeight 0 gives false,
 	// and so does a missing arrowDownPixmap.
 	return ((maxVisibleEntries > 0) && (arrowHeight > 0) && 
 	        (arrowUpPixmap != null) && (arrowDownPixmap != null));
}


/**
 * Uebertraegt die Textattribute des Layouts auf einen Text.
 * Im einzelnen sind das
 * - Farbindex
 * - Font
 * - Alignment, Abschneiden, Ticker
 */
 public void copyAttributes(Text text)
 /*----------------------------------*/
 {
 	// A null text is ignored, so callers need not check for it.
 	if (text == null) return;
 
 	text.setColorIndex(textColorIndex);
 	// textFont is passed on even when it is null.
 	text.setFont(textFont);
 
 //Textformatierungen 
 	text.setHorAlignment(textHorAlignment);
	text.setCutMode(textCutMode);
	
	// Null values are skipped, so the Text keeps whatever cut or roll text it had. The cut text
	// and the roll text are set separately.
	if (textCutText != null) text.setCutText(textCutText);
	if (textRollText != null) text.setRollText(textRollText);
 	// The ticker values are always copied, defaults included.
 	text.setTickerDelay(textTickerDelay);
 	text.setTickerStepSize(textTickerStepSize);
 	text.setTickerWait(textTickerWait);
 }
}
