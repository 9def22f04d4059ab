/*
 * Handles the PopupDefs container: each PopupDef child gets a new popup from the context's
 * factory, and when that child is finished the popup is handed back to the context for storage.
 * The context object passed in must be a PopupDefsConsumingObject, since both methods cast to it.
 */
package de.sytanex.ddc4000.uiclient.dml;

import de.sytanex.ddc4000.uiclient.dml.sax.AttributeList;
import de.sytanex.ddc4000.uiclient.dt.popup.Popup;

/**
 * Parses PopupDefs elements of DML.
 */
final class PopupDefsDmlConsumer
    extends DmlConsumer
{
    public PopupDefsDmlConsumer(DmlParser aDmlParser)
    {
        super(aDmlParser);
    }

    public void init(Object aPopupDefs,
                     String aTag,
                     AttributeList anAttrs) throws DmlException
    {
        checkTagName(aTag, "PopupDefs");
    }

    public Object startElement(Object aPopupDefs,
                               String aTag,
                               AttributeList anAttrs) throws DmlException
    {
        if (aTag.equals("PopupDef")) {
            PopupDefsConsumingObject popupdefs = (PopupDefsConsumingObject) aPopupDefs;

            String name = DmlUties.getAttrValue(dmlParser, anAttrs, "name");
            if (name == null || name.length() <= 0) {
                throw new DmlException("name attribute for PopupDef is missing!");
            }

            // The returned popup becomes the child context, which the PopupDef consumer fills
            // before it returns here through childConsumed.
            return popupdefs.getDtFactory().createPopupDef(name);
        }
        else {
            return null;
        }
    }

    public boolean endElement(Object aPopupDefs,
                              String aTag) throws DmlException
    {
        if (aTag.equals("PopupDefs")) {
            return true;
        }
        else {
            return false;
        }
    }

    public void childConsumed(Object aPopupDefs,
                              Object aChildContext) throws DmlException
    {
        // Child contexts that are not popups are ignored and stored nowhere.
        if (aChildContext instanceof Popup) {
            ((PopupDefsConsumingObject) aPopupDefs).addPopup((Popup) aChildContext);
        }
    }
}
