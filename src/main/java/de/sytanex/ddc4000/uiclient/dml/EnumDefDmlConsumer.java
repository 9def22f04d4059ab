/*
 * Fills an EnumDef from its child tags. Each EnumEntry needs a non-empty title and value and
 * becomes an entry made by the consumed dialog's DtFactory, or by the center's global factory when
 * no dialog is being consumed. Each RangeEntry needs integer minvalue and maxvalue, with the
 * minimum not above the maximum. Children get no consumer of their own, and the closing EnumDef
 * tag ends the work.
 */
package de.sytanex.ddc4000.uiclient.dml;

import de.sytanex.ddc4000.uiclient.dml.sax.AttributeList;
import de.sytanex.ddc4000.uiclient.dt.enumeration.EnumDef;
import de.sytanex.ddc4000.uiclient.dt.enumeration.EnumEntry;
import de.sytanex.ddc4000.uiclient.dt.enumeration.EnumRange;

/**
 * Consumer class for <code>EnumDef</code>-Tag.
 */
final class EnumDefDmlConsumer extends DmlConsumer {
    
    public EnumDefDmlConsumer(DmlParser aDmlParser) {
        super(aDmlParser);
    }

    public void init(Object anEnumDef, String aTag, AttributeList anAttrs)
            throws DmlException {
        // Only the tag name is checked; no attributes of EnumDef are read here.
        checkTagName(aTag, "EnumDef");
    }

    public Object startElement(Object anEnumDef, String aTag,
                               AttributeList anAttrs) throws DmlException {
        String tit, val;
        EnumEntry ee;

        if (aTag.equals("EnumEntry")) {
            tit = DmlUties.getAttrValue(dmlParser, anAttrs, "title");
            if (tit == null || tit.length() <= 0) {
                throw new DmlException("title attribute for EnumEntry is missing!");
            }
            val = DmlUties.getAttrValue(dmlParser, anAttrs, "value");
            if (val == null || val.length() <= 0) {
                throw new DmlException("value attribute for EnumEntry is missing!");
            }
            // Prefers the factory of the dialog currently being consumed and falls back to the
            // center's global one.
            if (dmlParser.getActConsumingDialog() != null) {
                ee = dmlParser.getActConsumingDialog().getDtFactory().
                    createEnumEntry(tit, val);
            } else {
                ee = dmlParser.getCenter().dtFactory.
                    createEnumEntry(tit, val);
            }
            ((EnumDef) anEnumDef).addEntry(ee);
        } else if (aTag.equals("RangeEntry")) {
            // -1 is only a placeholder: each bound must parse as an int or the entry is rejected.
            int minval = -1;
            int maxval = -1;

            String s = DmlUties.getAttrValue(dmlParser, anAttrs, "minvalue");
            if (s != null) {
                try {
                    minval = Integer.parseInt(s);
                } catch (NumberFormatException e) {
                    // A parse failure nulls s, so a bad number and a missing attribute lead to the
                    // same error.
                    s = null;
                }
            }
            if (s == null) {
                throw new DmlException("Invalid or missing attribute 'minvalue' in RangeEntry");
            }
            s = DmlUties.getAttrValue(dmlParser, anAttrs, "maxvalue");
            if (s != null) {
                try {
                    maxval = Integer.parseInt(s);
                } catch (NumberFormatException e) {
                    s = null;
                }
            }
            if (s == null) {
                throw new DmlException("Invalid or missing attribute 'maxvalue' in RangeEntry");
            }
            // Equal bounds are allowed, so 5 to 5 is a one-value range, while 7 to 3 throws.
            if (minval > maxval) {
                throw new DmlException("Invalid range for RangeEntry: " + minval +
                                       " to " + maxval);
            }
            ((EnumDef) anEnumDef).addRange(new EnumRange(minval, maxval));
        }
        // Returning null gives children no consuming object; unlike the base class default, a tag
        // other than EnumEntry or RangeEntry is silently ignored.
        return null;
    }

    public boolean endElement(Object anEnumDef, String aTag)
            throws DmlException {
        if (aTag.equals("EnumDef")) {
            return true;
        } else {
            return false;
        }
    }
}
