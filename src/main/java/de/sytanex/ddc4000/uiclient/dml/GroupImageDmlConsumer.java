/*
 * Configures a GroupImage from its tag and collects its pixmaps. varvalue, delay and op are
 * optional settings. A src attribute on the tag itself may add one pixmap, and every Pixmap child
 * must add one. On the closing tag at least one pixmap must exist.
 */
package de.sytanex.ddc4000.uiclient.dml;

import de.sytanex.ddc4000.uiclient.dml.sax.AttributeList;
import de.sytanex.ddc4000.uiclient.dt.image.GroupImage;

/**
 * Consumer class for <code>GroupImage</code>-Tag.
 */
final class GroupImageDmlConsumer extends DmlConsumer {

    public GroupImageDmlConsumer(DmlParser aDmlParser) {
        super(aDmlParser);
    }

    public void init(Object aGroupImage, String aTag, AttributeList anAttrs)
            throws DmlException {
        checkTagName(aTag, "GroupImage");

        GroupImage gi = (GroupImage) aGroupImage;
        String s;
        int val;

        s = DmlUties.getAttrValue(dmlParser, anAttrs, "varvalue");
        if (s != null) {
            gi.setVarValue(s);
        }
        // Only a positive delay is applied; an absent attribute gives -1 and is skipped.
        val = DmlUties.getAttrValueAsInt(anAttrs, "delay", -1);
        if (val > 0) {
            gi.setDelay(val);
        }
        s = DmlUties.getAttrValue(dmlParser, anAttrs, "op");
        if (s != null && s.length() > 0) {
            gi.setCompareType(s);
        }
        // src is optional here (required is false), so a GroupImage may rely on Pixmap children
        // instead.
        DmlUties.addPixmap(dmlParser, gi, anAttrs, "src", false);
    }

    public Object startElement(Object aGroupImage, String aTag,
                               AttributeList anAttrs) throws DmlException {
        // For Pixmap children src is required; any other child tag throws.
        if (aTag.equals("Pixmap")) {
            DmlUties.addPixmap(dmlParser, (GroupImage) aGroupImage, anAttrs, "src", true);
        } else {
            throw new DmlException("Unknown tag in GroupImage found: " + aTag);
        }
        return null;
    }

    public boolean endElement(Object aGroupImage, String aTag)
            throws DmlException {
        if (aTag.equals("GroupImage")) {
            // Checks the first pixmap slot, so a GroupImage that got no pixmap from either src or
            // its children fails.
            if (((GroupImage) aGroupImage).getPixmaps()[0] == null) {
                throw new DmlException("No Pixmap defined for " + aTag +
                                       ": " + ((GroupImage) aGroupImage).getName());
            }
            return true;
        } else {
            return false;
        }
    }
}
