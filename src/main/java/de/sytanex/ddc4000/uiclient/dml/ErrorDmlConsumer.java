/*
 * Reads the mandatory errcode attribute of an Error tag into the DwErrorConsumingObject context
 * and ends on the closing Error tag.
 */
package de.sytanex.ddc4000.uiclient.dml;

import de.sytanex.ddc4000.uiclient.dml.sax.AttributeList;

/**
 * Consumer class for <code>Error</code>-Tag.
 */
final class ErrorDmlConsumer extends DmlConsumer {
    public ErrorDmlConsumer(DmlParser aDmlParser) {
        super(aDmlParser);
    }

    public void init(Object aDwError, String aTag, AttributeList anAttrs)
            throws DmlException {
        checkTagName(aTag, "Error");

        // A non-empty errcode is stored and returns at once; an absent or empty one falls through
        // to the exception.
        String errcode = DmlUties.getAttrValue(dmlParser, anAttrs, "errcode");
        if (errcode != null) {
            if (errcode.length() > 0) {
                ((DwErrorConsumingObject) aDwError).setErrorCode(errcode);
                return;
            }
        }
        throw new DmlException("Error code not found in Error!");
    }

    public boolean endElement(Object aDwError, String aTag)
            throws DmlException {
        if (aTag.equals("Error")) {
            return true;
        } else {
            return false;
        }
    }
}
