/*
 * Configures an EditField from its tag's attributes after the inherited component setup. Color,
 * cursor delay and font are optional. name and then varname are required, and the editing options
 * are read only when both are present. The tag accepts no child tags because startElement is not
 * overridden, and endElement finishes on the closing EditField.
 */
package de.sytanex.ddc4000.uiclient.dml;

import de.sytanex.ddc4000.uiclient.dml.sax.AttributeList;
import de.sytanex.ddc4000.uiclient.dt.variable.EditField;
import de.sytanex.ddc4000.uiclient.util.Uties;

/**
 * Consumer class for <code>EditField</code>-Tag.
 */
final class EditFieldDmlConsumer extends ComponentDmlConsumer {

    public EditFieldDmlConsumer(DmlParser aDmlParser) {
        super(aDmlParser);
    }

    public void init(Object anEditField, String aTag, AttributeList anAttrs)
            throws DmlException {
        // The tag is checked before the inherited init runs, so a wrong tag never reaches the
        // component setup.
        checkTagName(aTag, "EditField");
        super.init(anEditField, aTag, anAttrs);

        EditField ef = (EditField) anEditField;
        String s;
        int val;

        // Both color indexes are always set, with -1 as the default handed to the color parser.
        val = DmlUties.getAttrValueAsColor(anAttrs, "okcolor", -1);
        ef.setColorIndex(val);

        val = DmlUties.getAttrValueAsColor(anAttrs, "errcolor", -1);
        ef.setInvalidColorIndex(val);

        // Only a positive delay is applied; an absent attribute gives -1 and leaves the field's
        // own value.
        val = DmlUties.getAttrValueAsInt(anAttrs, "cursordelay", -1);
        if (val > 0) {
            ef.setCursorDelay(val);
        }
        s = DmlUties.getAttrValue(dmlParser, anAttrs, "font");
        if (s != null) {
            // The font name is resolved through the center's global font home, even for a field
            // inside a dialog.
            ef.setFont(dmlParser.getCenter().fontHome.get(s));
        }
        // The checks are nested, so the options below are read only when both name and varname are
        // present and non-empty. A missing one throws after colors, delay and font are already
        // applied.
        s = DmlUties.getAttrValue(dmlParser, anAttrs, "name");
        if (s != null && s.length() > 0) {
            ef.setComponentName(s);
            s = DmlUties.getAttrValue(dmlParser, anAttrs, "varname");
            if (s != null && s.length() > 0) {
                ef.setVariableName(s);
                // replacemode "on" turns insert mode off; any other value, or none, turns insert
                // mode on.
                s = DmlUties.getAttrValue(dmlParser, anAttrs, "replacemode");
                if (s != null && s.length() > 0 &&
                    s.equalsIgnoreCase("on")) {
                    ef.setInsertMode(false);
                } else {
                    ef.setInsertMode(true);
                }
                s = DmlUties.getAttrValue(dmlParser, anAttrs, "maxchars");
                if (s != null && s.length() > 0) {
                    // Only a positive maxchars is applied, so "0" or "-5" leaves the limit
                    // unchanged.
                    int mc = Uties.parseInt(s, -1);
                    if (mc > 0) {
                        ef.setMaxEditChars(mc);
                    }
                }

                // valuerequired, like autoconfirm below, can only be switched on here; other
                // values leave the field's setting alone.
                s = DmlUties.getAttrValue(dmlParser, anAttrs, "valuerequired");
                if (s != null && s.length() > 0) {
                    if (s.equalsIgnoreCase("on")) {
                        ef.setValueRequired(true);
                    }
                }
                // simpleedit has three outcomes: "on", "off", or anything else leaves the current
                // setting.
                s = DmlUties.getAttrValue(dmlParser, anAttrs, "simpleedit");
                if (s != null && s.length() > 0) {
                    if (s.equalsIgnoreCase("on")) {
                        ef.setSimpleEdit(true);
                    } else if (s.equalsIgnoreCase("off")) {
                        ef.setSimpleEdit(false);
                    }
                }
                s = DmlUties.getAttrValue(dmlParser, anAttrs, "autoconfirm");
                if (s != null && s.length() > 0) {
                    if (s.equalsIgnoreCase("on")) {
                        ef.setAutoConfirm(true);
                    }
                }
                s = DmlUties.getAttrValue(dmlParser, anAttrs, "validchars");
                if (s != null && s.length() > 0) {
                    ef.setValidChars(s);
                }
            } else {
                throw new DmlException("Attribute varname required for EditField");
            }
        } else {
            throw new DmlException("Attribute name required for EditField");
        }
    }

    /**
     * Returns true only for the closing EditField tag, which ends this consumer's work.
     */
    public boolean endElement(Object anEditDialog, String aTag)
            throws DmlException {
        if (aTag.equals("EditField")) {
            return true;
        } else {
            return false;
        }
    }
}
