/*
 * Context object for an image-definitions block. It routes factory access, image registration and
 * pixmap aliases to the dialog set through init or, when that is null, to the center's global
 * DtFactory and homes. addPixmap requires the source pixmap to exist and registers an extra entry
 * only when the name or the cut margins differ from the source itself.
 */
package de.sytanex.ddc4000.uiclient.dml;

import de.sytanex.ddc4000.uiclient.dt.Dialog;
import de.sytanex.ddc4000.uiclient.dt.DtFactory;
import de.sytanex.ddc4000.uiclient.dt.image.Image;
import de.sytanex.ddc4000.uiclient.dt.image.Pixmap;

/**
 * Objects of this class are passed through the DmlParser as consuming Objects
 * while parsing image definitions.
 * The reference to the <code>Dialog</code> (which may be <code>null</code>)
 * is set by <code>init()</code>. If the Dialog is <code>null</code>, the
 * global DtFactory, image and pixmap homes of <code>center</code> are used.
 * @see de.sytanex.ddc4000.uiclient.dt.image.Image
 * @see de.sytanex.ddc4000.uiclient.dt.DtFactory
 */
final class ImageDefsConsumingObject {
    private DmlParser dmlParser;
    private Dialog dialog; // kann null sein

    ImageDefsConsumingObject(DmlParser aDmlParser) {
        dmlParser = aDmlParser;
    }
    void init(Dialog aDialog) {
        dialog = aDialog;
    }
    /**
     * Returns null when the definitions are global.
     */
    Dialog getDialog() {
        return dialog;
    }
    DtFactory getDtFactory(){
        if (dialog != null) {
            return dialog.getDtFactory();
        } else {
            return dmlParser.getCenter().dtFactory;
        }
    }
    void addImage(Image anImage) {
        if (dialog != null) {
            dialog.getImageDefHome().add(anImage);
        } else {
            dmlParser.getCenter().imageDefHome.add(anImage);
        }
    }

    /**
     * Add a named-reference (or reuse) for a pixmap.
     */
    void addPixmap(String aName, String aSrc,
                   int aLeftCut, int aRightCut, int aTopCut, int aBottomCut)
            throws DmlException {
        // Both branches do the same work against different homes, and a source missing from the
        // home throws DmlException. An extra entry is added only when the name differs from the
        // source or a cut is positive. Name "a" with src "a" and all cuts 0 adds nothing, while
        // name "b" from src "a" with aLeftCut 2 registers "b". Zero or negative cuts count as no
        // cut.
        Pixmap pm;

        if (dialog != null) {
            pm = dialog.getPixmapHome().find(aSrc);
            if (pm == null) {
                throw new DmlException("PixmapDef-Resource not found: " + aSrc);
            }
            if (! aName.equals(aSrc) ||
                aLeftCut > 0 || aRightCut > 0 ||
                aTopCut > 0 || aBottomCut > 0) {
                dialog.getPixmapHome().add
                    (aName, pm, aLeftCut, aRightCut, aTopCut, aBottomCut);
            }
        } else {
            pm = dmlParser.getCenter().pixmapHome.find(aSrc);
            if (pm == null) {
                throw new DmlException("PixmapDef-Resource not found: " + aSrc);
            }
            if ((! aName.equals(aSrc)) ||
                aLeftCut > 0 || aRightCut > 0 ||
                aTopCut > 0 || aBottomCut > 0) {
                dmlParser.getCenter().pixmapHome.add
                    (aName, pm, aLeftCut, aRightCut, aTopCut, aBottomCut);
            }
        }
    }
}
