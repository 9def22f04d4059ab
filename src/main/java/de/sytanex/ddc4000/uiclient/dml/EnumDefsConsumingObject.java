/*
 * Context object for an EnumDefs block that decides where definitions go. When a dialog has been
 * set through init, its DtFactory and enum-definition home are used; otherwise the center's global
 * ones are. init must run before use, and a later init call redirects subsequent additions.
 */
package de.sytanex.ddc4000.uiclient.dml;

import de.sytanex.ddc4000.uiclient.dt.Dialog;
import de.sytanex.ddc4000.uiclient.dt.DtFactory;
import de.sytanex.ddc4000.uiclient.dt.enumeration.EnumDef;

/**
 * Objects of this class are passed through the DmlParser as consuming Objects
 * while parsing enumeration definitions.
 * The reference to the <code>Dialog</code> (which may be <code>null</code>)
 * is set by <code>init()</code>. If the Dialog is <code>null</code>,
 * the global DtFactory and EnumDef home of <code>center</code> are used.
 * @see de.sytanex.ddc4000.uiclient.dt.DtFactory
 */
final class EnumDefsConsumingObject {
    private DmlParser dmlParser;
    private Dialog dialog;

    EnumDefsConsumingObject(DmlParser aDmlParser) {
        dmlParser = aDmlParser;
    }
    void init(Dialog aDialog) {
        dialog = aDialog;
    }
    /**
     * EnumDefsDmlConsumer creates each EnumDef through this factory, in the same scope where
     * addEnumDef later stores it.
     */
    DtFactory getDtFactory(){
        if (dialog != null) {
            return dialog.getDtFactory();
        } else {
            return dmlParser.getCenter().dtFactory;
        }
    }
    void addEnumDef(EnumDef anEnumDef) {
        if (dialog != null) {
            dialog.getEnumDefHome().add(anEnumDef);
        } else {
            dmlParser.getCenter().enumDefHome.add(anEnumDef);
        }
    }
}
