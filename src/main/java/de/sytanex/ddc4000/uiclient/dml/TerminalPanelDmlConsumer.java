/*
 * Applies the TerminalPanel start tag's attributes to a terminal panel after the shared component
 * setup. The variable name, background color and foreground color are required, and each throws a
 * DmlException when it is absent or empty. Fonts, blink delay and cursor blinking are optional and
 * leave the panel's defaults untouched when missing.
 */
package de.sytanex.ddc4000.uiclient.dml;

import de.sytanex.ddc4000.uiclient.dml.sax.AttributeList;
import de.sytanex.ddc4000.uiclient.dt.text.TerminalPanel;
import de.sytanex.ddc4000.uiclient.util.Uties;

final class TerminalPanelDmlConsumer extends ComponentDmlConsumer {

public TerminalPanelDmlConsumer(DmlParser aDmlParser) {
	super(aDmlParser);
}

public void init(
	Object aTerminalPanel,
	String aTag,
	AttributeList anAttrs)
	throws DmlException {
	
	checkTagName(aTag,"TerminalPanel");
	super.init(aTerminalPanel,aTag,anAttrs);
	
	TerminalPanel tp = (TerminalPanel)aTerminalPanel;
	
	// set varname
	String s = DmlUties.getAttrValue(dmlParser,anAttrs,"varname");
	if(s == null || s.length() <= 0)
		throw new DmlException("Attribute varname is missing for: "+aTag);
	((TerminalPanel)tp).setVariableName(s);
		
	// set bg color
	s = DmlUties.getAttrValue(dmlParser,anAttrs,"bgcolor");
	if(s == null || s.length() <= 0)
		throw new DmlException("Attribute bgcolor is missing for: "+aTag);
	tp.setBackgroundColorIndex(Uties.parseColor(s));

	// set color
	s = DmlUties.getAttrValue(dmlParser,anAttrs,"color");
	if(s == null || s.length() <= 0)
		throw new DmlException("Attribute color is missing for: "+aTag);
	tp.setColorIndex(Uties.parseColor(s));
	
	// set font
	s = DmlUties.getAttrValue(dmlParser,anAttrs,"font");
	// Font names are resolved through the center's font table, and an empty attribute is treated
	// like a missing one.
	if(s != null && s.length() > 0)
		tp.setFont(dmlParser.getCenter().fontHome.get(s));
	
	// set boldfont
	s = DmlUties.getAttrValue(dmlParser,anAttrs,"boldfont");
	if(s != null && s.length() > 0)
		tp.setBoldFont(dmlParser.getCenter().fontHome.get(s));
	
	// set blink delay
	int val = DmlUties.getAttrValueAsInt(anAttrs,"blinkdelay",-1);
	// Only a positive delay is applied, so blinkdelay=0 or a missing attribute keeps the panel's
	// own value.
	if(val > 0)
		tp.setBlinkDelay(val);
	
	// set cursorblink
	s = DmlUties.getAttrValue(dmlParser,anAttrs,"cursorblink");
	if(s != null && s.length() > 0) {
		// Only the value off changes anything; any other value, such as on, leaves cursor blinking
		// as the panel already has it.
		if(s.equalsIgnoreCase("off"))
			tp.setCursorBlinking(false);
	}
}

public boolean endElement(Object aTerminalPanel, String aName) throws DmlException {
	if(aName.equals("TerminalPanel"))
		return true;
	else
		return false;
}

} // end of TerminalPanelDmlConsumer
