/*
 * Builds a StationBar. init reads the required position and width plus the color and font.
 * startElement handles each nested tag: it creates arrow images and station buttons in place and
 * returns new StationGroupImage or Image objects for tags that are filled by their own consumers.
 * childConsumed attaches those returned objects to the bar. The imageType field links the two
 * calls by recording whether the last Image was started as an AlertImage or a HandImage, so that
 * childConsumed files it in the matching list.
 */
package de.sytanex.ddc4000.uiclient.dml;

import de.sytanex.ddc4000.uiclient.dml.sax.AttributeList;
import de.sytanex.ddc4000.uiclient.dt.Component;
import de.sytanex.ddc4000.uiclient.dt.image.Image;
import de.sytanex.ddc4000.uiclient.dt.image.Pixmap;
import de.sytanex.ddc4000.uiclient.dt.station.StationBar;
import de.sytanex.ddc4000.uiclient.dt.station.StationButton;
import de.sytanex.ddc4000.uiclient.dt.station.StationGroupImage;

/**
 * Parses StationBar elements of DML.
 */
final class StationBarDmlConsumer
    extends DmlConsumer
{
    /**
     * Codes stored in imageType; its zero default matches neither code.
     */
    private static final int IMAGETYPE_ALERT = 1;
    private static final int IMAGETYPE_HAND = 2;

    /**
     * Set in startElement just before an Image child context is returned and read when that child
     * comes back, so each image must be consumed before the next AlertImage or HandImage starts.
     */
    private int imageType;

    public StationBarDmlConsumer(DmlParser aDmlParser)
    {
        super(aDmlParser);
    }

    public void init(Object aStationBar, 
                     String aTag, 
                     AttributeList anAttrs) throws DmlException
    {
        checkTagName(aTag, "StationBar");

        StationBar sb = (StationBar)aStationBar;

        int val;

        // The -1 default makes a missing xpos fail the check, while zero is a valid position;
        // width follows the same rule.
        val = DmlUties.getAttrValueAsInt(anAttrs, "xpos", -1);
        if (val >= 0) {
            sb.setX(val);
        }
        else {
            throw new DmlException("No xpos defined for StationBar");
        }

        val = DmlUties.getAttrValueAsInt(anAttrs, "width", -1);
        if (val >= 0) {
            sb.setWidth(val);
        }
        else {
            throw new DmlException("No width defined for StationBar");
        }

        // The color falls back to index 0 when absent, so the bar always receives a color index.
        val = DmlUties.getAttrValueAsColor(anAttrs, "color", 0);
        sb.setColorIndex(val);

        String s;
        s = DmlUties.getAttrValue(dmlParser, anAttrs, "font");
        if (s != null && s.length() > 0) {
            sb.setFont(dmlParser.getCenter().fontHome.get(s));
        }
    }

    public Object startElement(Object aStationBar,
                               String aTag,
                               AttributeList anAttrs) throws DmlException
    {
        StationBar sb = (StationBar)aStationBar;

        if (aTag.equals("UpArrow")) {
            // Arrow images are built from a single pixmap found in the center's pixmap home and
            // placed through getComponentLocation, which throws if xpos or ypos is missing.
            String imgsrc = DmlUties.getAttrValue(dmlParser, anAttrs, "src");
            if (imgsrc != null && imgsrc.length() > 0) {
                Pixmap pm = dmlParser.getCenter().pixmapHome.find(imgsrc);
                if (pm != null) {
                    Image img = dmlParser.getCenter().dtFactory.createImage();
                    img.addPixmap(pm);
                    getComponentLocation(img, anAttrs);
                    sb.setUpArrow(img);
                }
                else {
                    throw new DmlException("Pixmap not found for UPARROW: " + imgsrc);
                }
            }
            else {
                throw new DmlException("src attribute is missing for UPARROW");
            }
        }
        else if (aTag.equals("StationButton")) {
            // Station buttons are created through the station home and positioned at once; they
            // need no further child handling, so control reaches the null return at the end.
            StationButton b = dmlParser.getCenter().stationHome.createStationButton();
            getComponentLocation(b, anAttrs);
            sb.addStationButton(b);
        }
        else if (aTag.equals("DownArrow")) {
            String imgsrc = DmlUties.getAttrValue(dmlParser, anAttrs, "src");
            if (imgsrc != null && imgsrc.length() > 0) {
                Pixmap pm = dmlParser.getCenter().pixmapHome.find(imgsrc);
                if (pm != null) {
                    Image img = dmlParser.getCenter().dtFactory.createImage();
                    img.addPixmap(pm);
                    getComponentLocation(img, anAttrs);
                    sb.setDownArrow(img);
                }
                else {
                    throw new DmlException("Pixmap not found for DOWNARROW: " + imgsrc);
                }
            }
            else {
                throw new DmlException("src attribute is missing for DOWNARROW");
            }
        }
        else if (aTag.equals("StationImageGroup")) {
            // Grouping tag only, nothing to do here
        }
        else if (aTag.equals("AlertImages")) {
            // Nothing to do if we are in an AlertImages-Group
        }
        else if (aTag.equals("HandImages")) {
            // Nothing to do if we are in a HandImages-Group
        }
        else if (aTag.equals("StationGroupImage")) {
            // The group image is returned as the child context; its own consumer fills it, and
            // childConsumed then adds it to the bar.
            StationGroupImage sgi = dmlParser.getCenter().stationHome.createStationGroupImage();
            return sgi;
        }
        else if (aTag.equals("AlertImage")) {
            imageType = IMAGETYPE_ALERT;
            return dmlParser.getCenter().dtFactory.createImage();
        }
        else if (aTag.equals("HandImage")) {
            imageType = IMAGETYPE_HAND;
            return dmlParser.getCenter().dtFactory.createImage();
        }
        else {
            // Any tag not listed here aborts parsing, so a new child tag needs its own branch.
            throw new DmlException("Unknown tag in StationBar: " + aTag);
        }
        
        return null;    
    }

    public boolean endElement(Object aStationBar,
                              String aTag) throws DmlException
    {
        if (aTag.equals("StationBar")) {
            return true;
        }
        else {
            return false;
        }
    }


    public void childConsumed(Object aStationBar,
                              Object aChildContext) throws DmlException
    {
        // StationGroupImage is tested first; an Image that arrives while imageType is still 0 is
        // ignored.
        if (aChildContext instanceof StationGroupImage) {
                ((StationBar)aStationBar).addStationGroupImage((StationGroupImage)aChildContext);
        }
        else if (aChildContext instanceof Image) {
            if (imageType == IMAGETYPE_ALERT) {
                ((StationBar)aStationBar).addAlertImage((Image)aChildContext);
            }
            else if (imageType == IMAGETYPE_HAND) {
                ((StationBar)aStationBar).addHandImage((Image)aChildContext);
            }
        }
    }

    /**
     * Copies xpos and ypos onto a component; both are required and must be non-negative. A null
     * attribute list is rejected before any lookup.
     */
    private void getComponentLocation(
        Component c, 
        AttributeList anAttrs) throws DmlException
    {
        if (anAttrs == null) {
            throw new DmlException("No attributes found for Component in StationBar");
        }

        int val;

        val = DmlUties.getAttrValueAsInt(anAttrs, "xpos", -1);
        if (val >= 0) {
            c.setX(val);
        }
        else {
            throw new DmlException("No xpos defined for Component in StationBar");
        }

        val = DmlUties.getAttrValueAsInt(anAttrs, "ypos", -1);
        if (val >= 0) {
            c.setY(val);
        }
        else {
            throw new DmlException("No ypos defined for Component in StationBar");
        }
    }
}
