/*
 * Configures a station info button from its DML start tag. After the shared component setup it
 * requires a positive station view number and a pixmap name that resolves to a known pixmap, then
 * applies the optional text position and text color. A missing or unresolvable required value
 * aborts parsing with a DmlException, and endElement reports completion only for the matching
 * closing tag.
 */
package de.sytanex.ddc4000.uiclient.dml;

import de.sytanex.ddc4000.uiclient.dml.sax.AttributeList;
import de.sytanex.ddc4000.uiclient.dt.image.Pixmap;
import de.sytanex.ddc4000.uiclient.dt.station.StationInfoButton;

public class StationInfoButtonDmlConsumer extends ComponentDmlConsumer {

public StationInfoButtonDmlConsumer(DmlParser aDmlParser) {
	super(aDmlParser);
}

public void init(
	Object aStationInfoButton,
	String aTag,
	AttributeList anAttrs)
	throws DmlException {
	
	checkTagName(aTag,"StationInfoButton");
	super.init(aStationInfoButton,aTag,anAttrs);
	
	StationInfoButton sib = (StationInfoButton)aStationInfoButton;
	// A missing attribute yields -1, and zero is rejected as well. The stored number is
	// zero-based, so stationviewnumber=3 becomes 2.
	int val = DmlUties.getAttrValueAsInt(anAttrs,"stationviewnumber",-1);
	if(val <= 0)
		throw new DmlException("stationviewnumber attribute is missing for StationInfoButton");
	sib.setStationViewNumber(val-1);
	
	String s = DmlUties.getAttrValue(dmlParser,anAttrs,"pixmap");
	if(s == null 
	   || s.length() <=0)
		throw new DmlException("pixmap attribute is missing for StationInfoButton");

	Pixmap pm;
	// The pixmap is looked up in the owning dialog's collection when the button has a dialog,
	// otherwise in the center's collection.
	if(sib.getDialog() != null)
		pm = sib.getDialog().getPixmapHome().find(s);
	else
		pm = dmlParser.getCenter().pixmapHome.find(s);
		
	if(pm == null)
		throw new DmlException("Pixmap not found for StationInfoButton: "+s);
		
	sib.setPixmap(pm);
	
	val = DmlUties.getAttrValueAsInt(anAttrs,"textxpos",-1);
	if(val >= 0)
		sib.setTextX(val);

	val = DmlUties.getAttrValueAsInt(anAttrs,"textypos",-1);
	if(val >= 0)
		sib.setTextY(val);

	val = DmlUties.getAttrValueAsColor(anAttrs,"textcolor",-1);
	if(val >= 0)
		sib.setTextColor(val);
}

public boolean endElement(Object aContainer,String aTag) throws DmlException {
	if(aTag.equals("StationInfoButton") )
		return true;
	else
		return false;
}

} // end of StationInfoButtonDmlConsumer
