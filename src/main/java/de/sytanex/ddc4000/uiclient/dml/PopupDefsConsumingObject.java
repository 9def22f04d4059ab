/*
 * Carries the optional current dialog while PopupDefs are parsed. Both object creation and storage
 * go to that dialog or, when init set none, to the parser's center.
 */
package de.sytanex.ddc4000.uiclient.dml;

import de.sytanex.ddc4000.uiclient.dt.Dialog;
import de.sytanex.ddc4000.uiclient.dt.DtFactory;
import de.sytanex.ddc4000.uiclient.dt.popup.Popup;

/**
 * Consuming object for parsing PopupDefs elements of DML.
 */
final class PopupDefsConsumingObject
{
    /** Corresponding dml parser */
    private DmlParser dmlParser;

    /** If defined, it is the current dialog. */
    private Dialog dialog;

    PopupDefsConsumingObject(DmlParser aDmlParser)
    {
        dmlParser = aDmlParser;
    }

    void init(Dialog aDialog)
    {
        dialog = aDialog;
    }

    DtFactory getDtFactory()
    {
        if (dialog != null) {
            return dialog.getDtFactory();
        }
        else {
            return dmlParser.getCenter().dtFactory;
        }
    }

    /**
     * Stores the parsed popup in the same scope whose factory created it, either the dialog or the
     * center.
     */
    void addPopup(Popup aPopup)
    {
        if (dialog != null) {
            dialog.getPopupDefHome().add(aPopup);
        }
        else {
            dmlParser.getCenter().popupDefHome.add(aPopup);
        }
    }
}
