/*
 * Handles an EnumDefs block. Each EnumDef child is created through the context's factory and
 * returned as the consuming object for that child. childConsumed then stores it in the dialog or
 * global enum home chosen by EnumDefsConsumingObject. Other child tags are ignored.
 */
package de.sytanex.ddc4000.uiclient.dml;

import de.sytanex.ddc4000.uiclient.dml.sax.AttributeList;
import de.sytanex.ddc4000.uiclient.dt.enumeration.EnumDef;

/**
 * Consumer class for <code>EnumDefs</code>-Tag.
 */
final class EnumDefsDmlConsumer extends DmlConsumer {

    public EnumDefsDmlConsumer(DmlParser aDmlParser) {
        super(aDmlParser);
    }

    public void init(Object anEnumDefs, String aTag, AttributeList anAttrs)
            throws DmlException {
        checkTagName(aTag, "EnumDefs");
    }

    public Object startElement(Object anEnumDefs, String aTag,
                               AttributeList anAttrs) throws DmlException {
        String name;
        EnumDefsConsumingObject enumdefs;

        if (aTag.equals("EnumDef")) {
            enumdefs = (EnumDefsConsumingObject) anEnumDefs;
            name = DmlUties.getAttrValue(dmlParser, anAttrs, "name");
            // A missing or empty name falls through to the exception below.
            if (name != null) {
                if (name.length() > 0) {
                    return enumdefs.getDtFactory().createEnumDef(name);
                }
            }
            throw new DmlException("name attribute for EnumDef is missing!");
        }
        // Tags other than EnumDef get no consumer and are ignored.
        return null;
    }

    public boolean endElement(Object anEnumDefs, String aTag)
            throws DmlException {
        if (aTag.equals("EnumDefs")) {
            return true;
        } else {
            return false;
        }
    }

    public void childConsumed(Object anEnumDefs, Object aChildContext)
            throws DmlException {
        // Only EnumDef results are stored; any other child context is dropped.
        if (aChildContext instanceof EnumDef) {
            ((EnumDefsConsumingObject) anEnumDefs).addEnumDef((EnumDef) aChildContext);
        }
    }
}
