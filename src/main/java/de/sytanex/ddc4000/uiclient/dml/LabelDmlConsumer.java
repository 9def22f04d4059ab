/*
 * Applies the attributes of a Label element to a Label object and sets its text from the element's
 * character data. init runs the common component setup first, then alignment, colours, rotation,
 * font and cut mode; setValue wraps the text through the label's dialog factory.
 */
package de.sytanex.ddc4000.uiclient.dml;

import de.sytanex.ddc4000.uiclient.dml.sax.AttributeList;
import de.sytanex.ddc4000.uiclient.dt.Dialog;
import de.sytanex.ddc4000.uiclient.dt.text.Font;
import de.sytanex.ddc4000.uiclient.dt.text.Label;

final class LabelDmlConsumer extends ComponentDmlConsumer {
	
	public LabelDmlConsumer(DmlParser aDmlParser) {
        super(aDmlParser);
    }

	public void init(Object aLabel, String aTag, AttributeList anAttrs) throws DmlException {
		checkTagName(aTag, "Label");
		super.init(aLabel, aTag, anAttrs);
		Label label = (Label)aLabel;
		// Alignments are only changed when the parsed value is not negative, so a missing halign
		// or valign keeps the label's current alignment.
		int val = DmlUties.getAttrValueAsHAlignment(anAttrs, "halign");
		if (val >= 0)
			label.setHorAlignment(val);
		val = DmlUties.getAttrValueAsVAlignment(anAttrs, "valign");
		if (val >= 0)
			label.setVerAlignment(val);
		val = DmlUties.getAttrValueAsColor(anAttrs, "color", -1);
		// The colour is always set, to -1 when the attribute is missing, whereas bgcolor below is
		// only applied when present and non-empty.
		label.setColorIndex(val);
		val = DmlUties.getAttrValueAsRotation(anAttrs, "rotate");
		label.setRotation(val);
		String s = DmlUties.getAttrValue(dmlParser, anAttrs, "font");
		if (s != null) {
			Font font = dmlParser.getCenter().fontHome.get(s);
			label.setFont(font);
		}
		s = DmlUties.getAttrValue(dmlParser, anAttrs, "bgcolor");
		if (s != null && s.length() > 0) {
		    val = DmlUties.getAttrValueAsColor(anAttrs, "bgcolor", -1);
		    label.setBackgroundColorIndex(val);
		}
		s = DmlUties.getAttrValue(dmlParser, anAttrs, "viewmode");
		if (s != null && s.length() > 0) {
			// cut modes: 0 = cut, 1 = left, 2 = right
			if (s.equalsIgnoreCase("cut"))
				label.setCutMode(0);
			else
			if (s.equalsIgnoreCase("left"))
				label.setCutMode(1);
			else
			if (s.equalsIgnoreCase("right"))
				label.setCutMode(2);
			// An unknown viewmode leaves the previous cut mode in place. The cut text is read only
			// when the resulting mode is left (1) or right (2).
			if (label.getCutMode() == 1 || label.getCutMode() == 2) {
				s = DmlUties.getAttrValue(dmlParser, anAttrs, "cuttext");
				if (s != null && s.length() > 0)
					label.setCutText(s);
			}
		}
	}

	public boolean endElement(Object aText, String aTag) throws DmlException {
		if (aTag.equals("Label")) 
			return true;
		return false;
	}

	/**
	 *	sets the given data as the text of the label
	 */									 
	public void setValue(Object aLabel, String aData) throws DmlException {
		// The label must already belong to a dialog, because that dialog's factory builds the
		// drawable text.
		Dialog d = ((Label)aLabel).getDialog();
	    ((Label)aLabel).setText(d.getDtFactory().createDrawableString(aData));
	}
}
