/*
 * Fills a StationGroupImage. init reads the required state name, the delays, the text color and
 * the error level. startElement looks up the src pixmap of each Pixmap or SelPixmap child and adds
 * it to the normal or the selected list. Returning null from startElement means these children get
 * no context of their own.
 */
package de.sytanex.ddc4000.uiclient.dml;

import de.sytanex.ddc4000.uiclient.dml.sax.AttributeList;
import de.sytanex.ddc4000.uiclient.dt.image.Pixmap;
import de.sytanex.ddc4000.uiclient.dt.station.StationGroupImage;

/**
 * Parses StationGroupImage elements of DML.
 */
final class StationGroupImageDmlConsumer
    extends DmlConsumer
{
    public StationGroupImageDmlConsumer(DmlParser aDmlParser)
    {
        super(aDmlParser);
    }

    public void init(Object aStationGroupImage, String aTag, AttributeList anAttrs) throws DmlException
    {
        checkTagName(aTag, "StationGroupImage");

        StationGroupImage sgi = (StationGroupImage)aStationGroupImage;

        String s;
        s = DmlUties.getAttrValue(dmlParser, anAttrs, "state");
        if (s != null && s.length() > 0) {
            sgi.setState(s);
        }
        else {
            throw new DmlException("attribute state is missing for: " + aTag);
        }

        int val;
        // Delays and the error level are set only when above zero, so zero and absent values alike
        // leave the defaults unchanged.
        val = DmlUties.getAttrValueAsInt(anAttrs, "delay", -1);
        if (val > 0) {
            sgi.setNormalDelay(val);
        }

        val = DmlUties.getAttrValueAsInt(anAttrs, "seldelay", -1);
        if (val > 0) {
            sgi.setSelectedDelay(val);
        }

        // The text color is set without a check, so an absent attribute stores the fallback -1.
        val = DmlUties.getAttrValueAsColor(anAttrs, "textcolor", -1);
        sgi.setColorIndex(val);

        val = DmlUties.getAttrValueAsInt(anAttrs, "errorlevel", -1);
        if (val > 0) {
            sgi.setErrorLevel(val);
        }
    }
    
    public Object startElement(Object aStationGroupImage, String aTag, AttributeList anAttrs) throws DmlException
    {
        StationGroupImage sgi = (StationGroupImage)aStationGroupImage;
        
        // The src check comes before the tag check, so an unknown tag without src reports the
        // missing src rather than the unknown tag.
        String src = DmlUties.getAttrValue(dmlParser, anAttrs, "src");
        if (src != null && src.length() > 0) {
            Pixmap pixmap = dmlParser.getCenter().pixmapHome.find(src);
            if (pixmap == null) {
                throw new DmlException("Pixmap-Source not found: " + src);
            }
            else {
                if (aTag.equals("Pixmap")) {
                    sgi.addNormalPixmap(pixmap);
                }
                else if (aTag.equals("SelPixmap")) {
                    sgi.addSelectedPixmap(pixmap);
                }
                else {
                    throw new DmlException("Unknown tag in GroupImage found: " + aTag);
                }
            }        
        }
        else {
            throw new DmlException("No src attribute specified for: " + aTag);
        }
        
        return null;
    }

    public boolean endElement(Object aStationGroupImage, String aTag) throws DmlException
    {
        if (aTag.equals("StationGroupImage")) {
            return true;
        }
        else {
            return false;
        }
    }
}
