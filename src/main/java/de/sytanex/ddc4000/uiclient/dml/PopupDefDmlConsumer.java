/*
 * Fills a Popup object from a PopupDef element. init reads the required layout name and the
 * optional timeout. startElement builds a PopupEntry for each PopupEntry child and wraps it in an
 * ActionContainerConsumingObject, and childConsumed later unwraps that entry and appends it to the
 * popup. endElement reports the element finished only when the closing PopupDef tag arrives.
 */
package de.sytanex.ddc4000.uiclient.dml;

import de.sytanex.ddc4000.uiclient.dml.sax.AttributeList;
import de.sytanex.ddc4000.uiclient.dt.popup.Popup;
import de.sytanex.ddc4000.uiclient.dt.popup.PopupEntry;
import de.sytanex.ddc4000.uiclient.dt.popup.PopupLayout;
import de.sytanex.ddc4000.uiclient.util.Uties;

/**
 * Parses PopupDef elements of DML.
 */
final class PopupDefDmlConsumer
    extends DmlConsumer
{
    public PopupDefDmlConsumer(DmlParser aDmlParser)
    {
        super(aDmlParser);
    }

    public void init(Object aPopup,
                     String aTag,
                     AttributeList anAttrs) throws DmlException
    {
        checkTagName(aTag, "PopupDef");
        Popup pop = (Popup)aPopup;

        String s;
        // The layout name is resolved through the center's popup layout home, so the named layout
        // has to be registered there before this element is parsed.
        s = DmlUties.getAttrValue(dmlParser, anAttrs, "layout");
        if (s != null && s.length() > 0) {
            PopupLayout pl = dmlParser.getCenter().popupLayoutHome.getLayout(s);
            pop.setLayout(pl);
        }
        else {
            throw new DmlException("layout attribute for Popup is missing!");
        }

        // A missing or unreadable timeout gives the fallback -1, which the check below skips, so
        // zero is the smallest timeout that gets applied.
        long to = Uties.parseLong(DmlUties.getAttrValue(dmlParser, anAttrs, "timeout"), -1);
        if (to >= 0) {
            pop.setTimeout(to);
        }
    }

    public Object startElement(Object aPopup,
                               String aTag,
                               AttributeList anAttrs) throws DmlException
    {
        if (aTag.equals("PopupEntry")) {
            String tit = DmlUties.getAttrValue(dmlParser, anAttrs, "title");
            if (tit == null || tit.length() <= 0) {
                throw new DmlException("title attribute for PopupEntry is missing!");
            }
            String val = DmlUties.getAttrValue(dmlParser, anAttrs, "value");

            PopupEntry pe;
            // Entries come from the dialog's factory while a dialog is being consumed, otherwise
            // from the center's shared factory, the same split PopupDefsConsumingObject uses for
            // creating and storing popups.
            if (dmlParser.getActConsumingDialog() != null) {
                pe = dmlParser.getActConsumingDialog().getDtFactory().createPopupEntry(tit, val);
            }
            else {
                pe = dmlParser.getCenter().dtFactory.createPopupEntry(tit, val);
            }
            // The wrapper becomes the child context and is handed back to childConsumed, which is
            // where the entry is actually added to the popup.
            return new ActionContainerConsumingObject(dmlParser, pe);
        }
        else {
            // Other child tags get no context object, so nothing is added for them.
            return null;
        }
    }

    public boolean endElement(Object aPopup,
                              String aTag) throws DmlException
    {
        if (aTag.equals("PopupDef")) {
            return true;
        }
        else {
            return false;
        }
    }

    public void childConsumed(Object aPopup,
                              Object aChildContext) throws DmlException
    {
        Popup pop = (Popup)aPopup;
        if (aChildContext instanceof ActionContainerConsumingObject) {
            Object obj = ((ActionContainerConsumingObject)aChildContext).getActionParent();
            if (obj instanceof PopupEntry) {
                // A failing addEntry is shown through the browser's error display instead of
                // aborting the parse, so the remaining entries are still read.
                try {
                    pop.addEntry((PopupEntry)obj);
                }
                catch (Exception pexc) {
                    dmlParser.getBrowser().showError("Error: " + pexc.getMessage());
                }
            }
            else {
                throw new DmlException("Unknown action parent in Popup.childConsumed!");
            }
        }
    }
}
