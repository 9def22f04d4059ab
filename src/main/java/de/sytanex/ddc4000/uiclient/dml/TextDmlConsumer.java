/*
 * Builds a text component from DML. The start tag sets alignment, colors, the font and an optional
 * view mode with its ticker, cut-text and line-distance settings. The element's character data is
 * split into a sequence of literal drawable strings and variable names. setValue runs that split
 * with the text's dialog, whose factory creates the drawable strings.
 */
package de.sytanex.ddc4000.uiclient.dml;

import de.sytanex.ddc4000.uiclient.dml.sax.AttributeList;
import de.sytanex.ddc4000.uiclient.dt.Dialog;
import de.sytanex.ddc4000.uiclient.dt.text.Text;

import java.util.Vector;

final class TextDmlConsumer extends ComponentDmlConsumer {

public TextDmlConsumer(DmlParser aDmlParser) {
	super(aDmlParser);
}

public void init(
	Object aText,
	String aTag,
	AttributeList anAttrs)
	throws DmlException {
	
	checkTagName(aTag,"Text");
	super.init(aText,aTag,anAttrs);
	
	Text text = (Text)aText;

	// set hor. alignment
	int val = DmlUties.getAttrValueAsHAlignment(anAttrs,"halign");
	if(val >= 0)
		text.setHorAlignment(val);

	// set ver. alignment
	val = DmlUties.getAttrValueAsVAlignment(anAttrs,"valign");
	if(val >= 0)
		text.setVerAlignment(val);

	// set color
	val = DmlUties.getAttrValueAsColor(anAttrs,"color",-1);
	// Unlike the other attributes, color is always applied, so a missing attribute stores -1.
	text.setColorIndex(val);
	
	// set font
	String s = DmlUties.getAttrValue(dmlParser,anAttrs,"font");
	if(s != null)
		text.setFont(dmlParser.getCenter().fontHome.get(s));

	// set bg color for text
	s = DmlUties.getAttrValue(dmlParser,anAttrs,"bgcolor");
	if(s != null && s.length() > 0) {
		val = DmlUties.getAttrValueAsColor(anAttrs,"bgcolor",-1);
		text.setBackgroundColorIndex(val);
	}
	
	// set view mode
	s = DmlUties.getAttrValue(dmlParser,anAttrs,"viewmode");
	if(s != null && s.length() > 0) {
		// An unrecognised view mode leaves the cut mode unchanged. ticker and selticker share mode
		// 3, and only rollticker reads rolltext.
		if(s.equalsIgnoreCase("cut"))
			text.setCutMode(0);
		else if(s.equalsIgnoreCase("left"))
			text.setCutMode(1);
		else if(s.equalsIgnoreCase("right"))
			text.setCutMode(2);
		else if(s.equalsIgnoreCase("ticker"))
			text.setCutMode(3);
		else if(s.equalsIgnoreCase("selticker"))
			text.setCutMode(3);
		else if(s.equalsIgnoreCase("rollticker")) {
			text.setCutMode(6);
			s = DmlUties.getAttrValue(dmlParser,anAttrs,"rolltext");
			if(s != null && s.length() > 0)
				text.setRollText(s);
		}
		else if(s.equalsIgnoreCase("multiline"))
			text.setCutMode(5);
			
		// Cut text is read only when the cut mode after the mapping above is 1 or 2, which the
		// left and right view modes produce.
		if(text.getCutMode() == 1
			|| text.getCutMode() == 2) {
			// set cuttext
			s = DmlUties.getAttrValue(dmlParser,anAttrs,"cuttext");
			if(s != null && s.length() > 0)
				text.setCutText(s);
		}
		// Ticker settings are read only when a view mode is given, and only positive values
		// replace the defaults.
		val = DmlUties.getAttrValueAsInt(anAttrs,"tickerdelay",-1);
		if(val > 0)
			text.setTickerDelay(val);
		
		val = DmlUties.getAttrValueAsInt(anAttrs,"tickerstepsize",-1);
		if(val > 0)
			text.setTickerStepSize(val);
			
		val = DmlUties.getAttrValueAsInt(anAttrs,"tickerwait",-1);
		if(val > 0)
			text.setTickerWait(val);

		// -6666 marks an undefined line distance
		val = DmlUties.getAttrValueAsInt(anAttrs,"linedist",-6666);
		if(val > -6666)
			text.setLineDistance(val);
	}
}

public boolean endElement(Object aText,String aTag) throws DmlException {
	if(aTag.equals("Text") )
		return true;
	else
		return false;
}

public void setValue(Object aText,String aData) throws DmlException {
	Dialog d = ((Text)aText).getDialog();
	((Text)aText).setTextParts(evalTextParts(d,aData));
}

/**
 * Scratch buffers reused by every evalTextParts call and emptied at its start. Each result is
 * copied into a new array, so it never shares these buffers.
 */
private StringBuffer texts;
private Vector parts;

/**
 * Splits the source into drawable strings and variable names enclosed in "#{" and "}".
 */
private Object[] evalTextParts(Dialog aDialog,String src) {
	
	if(src == null)
		throw new IllegalArgumentException("Bad value for TextComponent");
	
	if(texts == null) {
		texts = new StringBuffer(80);
		parts = new Vector(20);
	}
	
	texts.setLength(0);
	parts.setSize(0);
		
	String prefix = "#{";
	int prefixLen = prefix.length()-1;
	char prefixChar = prefix.charAt(0);
	char suffix = '}';
	boolean inname = false;
	boolean prefixfound;
	int last = src.length()-1;
	int i=0;
	char c;

	while(i<=last) {
		c = src.charAt(i++);
		
		if(inname) {
			if(c == suffix) {
				String s = texts.toString();
				// A name ends at the closing brace and is added as a plain String. An empty pair
				// of braces adds nothing.
				if(s.length() > 0)
					parts.addElement(s);
				inname = false;
				texts.setLength(0);
			} else {
				texts.append(c);
				// An unclosed name that runs to the end of the source is still added as a name.
				if(i>last)
					parts.addElement(texts.toString());
			}
		}
		else {
			prefixfound = false;
			// A prefix counts only if at least two characters follow the brace, so a trailing "#{"
			// or "#{}" stays literal text.
			if(c == prefixChar	&&	i+prefixLen<last) {
				prefixfound = true;
				if(prefixLen != 0) {
					for(int j=0;j<prefixLen;j++) {
						if(src.charAt(i+j) != prefix.charAt(j+1)) {
							prefixfound = false;
							break;
						}
					}
				}
				else {  // prefix lengh == 1 (only char prefixChar)
					if(i<=last) {
						if(src.charAt(i) == prefixChar) {
							texts.append(prefixChar);
							i += 1;
						}
					}
				}
			}
			// Example: "T=#{x}C" yields the drawable string "T=", the name "x" and the drawable
			// string "C".
			if(prefixfound) {
				i = i + prefixLen;
				String s = texts.toString();
				if(s.length() > 0)
					parts.addElement(aDialog.getDtFactory().createDrawableString(s));
				inname = true;
				texts.setLength(0);
			} else {
				texts.append(c);
				if(i>last)
					parts.addElement(aDialog.getDtFactory().createDrawableString(texts.toString()));
			}
		}
	}
	Object[] objs = new Object[parts.size()];
	parts.copyInto(objs);
	return objs;
}

} // end of TextDmlConsumer
