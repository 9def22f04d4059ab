/*
 * Sets the fields of a PopupLayout from a PopupLayout element and its ArrowLayout and EntryLayout
 * children. init handles the outer tag: it requires a flexible background pixmap and reads entry
 * counts and width bounds. startElement writes the child tags' attributes into the same layout
 * object and returns null, so these children get no context of their own. Optional attributes are
 * read with a sentinel default and set only when the value passes a check, so an absent attribute
 * leaves the layout's existing value in place.
 */
package de.sytanex.ddc4000.uiclient.dml;

import de.sytanex.ddc4000.uiclient.dml.sax.AttributeList;
import de.sytanex.ddc4000.uiclient.dt.image.Pixmap;
import de.sytanex.ddc4000.uiclient.dt.popup.PopupLayout;
import de.sytanex.ddc4000.uiclient.util.Uties;

/**
 * Parses PopupLayout elements of DML.
 */
final class PopupLayoutDmlConsumer
    extends DmlConsumer
{
    public PopupLayoutDmlConsumer(DmlParser aDmlParser)
    {
        super(aDmlParser);
    }

    public void init(Object aPopupLayout,
                     String aTag,
                     AttributeList anAttrs) throws DmlException
    {
        checkTagName(aTag, "PopupLayout");
        PopupLayout pl = (PopupLayout)aPopupLayout;

        String s;
        // An unknown pixmap name or a pixmap that is not flexible stops parsing with
        // IllegalStateException, while a missing attribute raises DmlException.
        s = DmlUties.getAttrValue(dmlParser, anAttrs, "pixmap");
        if (s != null && s.length() > 0) {
            Pixmap pm = dmlParser.getCenter().pixmapHome.find(s);
            if (pm == null) {
                throw new IllegalStateException("pixmap not found!");
            }
            if (!pm.isFlexible()) {
                throw new IllegalStateException("Background pixmap for PopupLayout is not flexible!");
            }
            pl.setBackgroundPixmap(pm);
        }
        else {
            throw new DmlException("pixmap attribute for PopupLayout is missing!");
        }

        int val;
        // With the -1 fallback and the greater-than-zero check, both zero and a missing value
        // leave the maximum entry count and the scroll step size untouched.
        val = DmlUties.getAttrValueAsInt(anAttrs, "maxentries", -1);
        if (val > 0) {
            pl.setMaxVisibleEntries(val);
        }

        val = DmlUties.getAttrValueAsInt(anAttrs, "scrollstepsize", -1);
        if (val > 0) {
            pl.setScrollStepSize(val);
        }

        s = DmlUties.getAttrValue(dmlParser, anAttrs, "minwidth");
        if (s != null && s.length() > 0) {
            // The keyword act is matched case-insensitively and stored as Integer.MAX_VALUE; any
            // other text goes through parseInt with Integer.MIN_VALUE as the fallback.
            if (s.equalsIgnoreCase("act")) {
                val = Integer.MAX_VALUE;
            }
            else {
                val = Uties.parseInt(s, Integer.MIN_VALUE);
            }
            // Integer.MIN_VALUE serves as the not-set marker, so negative widths are accepted but
            // unparsable text is dropped; for example "120" sets 120 and "abc" sets nothing.
            if (val > Integer.MIN_VALUE) {
                pl.setMinWidth(val);
            }
        }

        s = DmlUties.getAttrValue(dmlParser, anAttrs, "maxwidth");
        if (s != null && s.length() > 0) {
            if (s.equalsIgnoreCase("act")) {
                val = Integer.MAX_VALUE;
            }
            else {
                val = Uties.parseInt(s, Integer.MIN_VALUE);
            }
            if (val > Integer.MIN_VALUE) {
                pl.setMaxWidth(val);
            }
        }

        // Offsets may be negative or zero, so they use MIN_VALUE rather than -1 as the absent
        // default.
        val = DmlUties.getAttrValueAsInt(anAttrs, "minwidthoffset", Integer.MIN_VALUE);
        if (val > Integer.MIN_VALUE) {
            pl.setMinWidthOffset(val);
        }

        val = DmlUties.getAttrValueAsInt(anAttrs, "maxwidthoffset", Integer.MIN_VALUE);
        if (val > Integer.MIN_VALUE) {
            pl.setMaxWidthOffset(val);
        }
    }

    public Object startElement(Object aPopupLayout,
                               String aTag,
                               AttributeList anAttrs) throws DmlException
    {
        PopupLayout pl = (PopupLayout)aPopupLayout;

        // ArrowLayout and EntryLayout have no nested content, so their attributes are read right
        // here instead of by a separate consumer.
        if (aTag.equals("ArrowLayout")) {
            int val;
            val = DmlUties.getAttrValueAsInt(anAttrs, "arrowheight", -1);
            if (val > 0) {
                pl.setArrowHeight(val);
            }

            Pixmap pm;
            String s;

            s = DmlUties.getAttrValue(dmlParser, anAttrs, "bgpixmap");
            // An unknown arrow pixmap name is skipped without error, unlike in init; only a pixmap
            // that is found but not flexible aborts.
            if (s != null && s.length() > 0) {
                pm = dmlParser.getCenter().pixmapHome.find(s);
                if (pm != null) {
                    if (pm.isFlexible()) {
                        pl.setArrowBackgroundPixmap(pm);
                    }
                    else {
                        throw new IllegalStateException("Background pixmap for ArrowLayout is not flexible!");
                    }
                }
            }

            s = DmlUties.getAttrValue(dmlParser, anAttrs, "uppixmap");
            if (s != null && s.length() > 0) {
                pm = dmlParser.getCenter().pixmapHome.find(s);
                if (pm != null) {
                    pl.setArrowUpPixmap(pm);
                }
            }

            s = DmlUties.getAttrValue(dmlParser, anAttrs, "downpixmap");
            if (s != null && s.length() > 0) {
                pm = dmlParser.getCenter().pixmapHome.find(s);
                if (pm != null) {
                    pl.setArrowDownPixmap(pm);
                }
            }
        }
        else if (aTag.equals("EntryLayout")) {
            Pixmap pm;
            String s;
            int val;

            s = DmlUties.getAttrValue(dmlParser, anAttrs, "pixmap");
            if (s != null && s.length() > 0) {
                pm = dmlParser.getCenter().pixmapHome.find(s);
                if (pm != null) {
                    pl.setEntryPixmap(pm);
                }
            }

            s = DmlUties.getAttrValue(dmlParser, anAttrs, "selpixmap");
            if (s != null && s.length() > 0) {
                pm = dmlParser.getCenter().pixmapHome.find(s);
                if (pm != null) {
                    pl.setEntrySelPixmap(pm);
                }
            }

            s = DmlUties.getAttrValue(dmlParser, anAttrs, "font");
            // The font is the one required attribute of EntryLayout and is looked up in the
            // center's font home.
            if (s != null && s.length() > 0) {
                pl.setTextFont(dmlParser.getCenter().fontHome.get(s));
            }
            else {
                throw new DmlException("font attribute for EntryLayout of PopupLayout is missing!");
            }

            // Alignment and colours use a negative result to mean absent, so zero counts as a
            // valid value.
            val = DmlUties.getAttrValueAsHAlignment(anAttrs, "halign");
            if (val >= 0) {
                pl.setTextHorAlignment(val);
            }

            val = DmlUties.getAttrValueAsColor(anAttrs, "color", -1);
            if (val >= 0) {
                pl.setTextColorIndex(val);
            }

            val = DmlUties.getAttrValueAsColor(anAttrs, "selcolor", -1);
            if (val >= 0) {
                pl.setTextSelColorIndex(val);
            }

            // text cut modes: 0 = cut, 1 = left, 2 = right, 3 = ticker, 6 = roll ticker
            s = DmlUties.getAttrValue(dmlParser, anAttrs, "viewmode");
            if (s != null && s.length() > 0) {
                if (s.equals("cut")) {
                    pl.setTextCutMode(0);
                }
                else if (s.equals("left")) {
                    pl.setTextCutMode(1);
                }
                else if (s.equals("right")) {
                    pl.setTextCutMode(2);
                }
                else if (s.equals("ticker")) {
                    pl.setTextCutMode(3);
                }
                else if (s.equals("selticker")) {
                    // selticker gets the same cut mode 3 as ticker.
                    pl.setTextCutMode(3);
                }
                else if (s.equals("rollticker")) {
                    // The roll text is read only when the mode is rollticker; otherwise a rolltext
                    // attribute is ignored.
                    pl.setTextCutMode(6);
                    s = DmlUties.getAttrValue(dmlParser, anAttrs, "rolltext");
                    if (s != null && s.length() > 0) {
                        pl.setTextRollText(s);
                    }
                }
            }

            // The cut mode is read back from the layout, so cuttext applies when this element set
            // left or right and also when the layout already held one of those modes.
            if (pl.getTextCutMode() == 1
                || pl.getTextCutMode() == 2) {
                s = DmlUties.getAttrValue(dmlParser, anAttrs, "cuttext");
                if (s != null && s.length() > 0) {
                    pl.setTextCutText(s);
                }
            }

            // Ticker delay, step size and wait take only values above zero; zero or an absent
            // value keeps the layout's setting.
            val = DmlUties.getAttrValueAsInt(anAttrs, "tickerdelay", -1);
            if (val > 0) {
                pl.setTextTickerDelay(val);
            }

            val = DmlUties.getAttrValueAsInt(anAttrs, "tickerstepsize", -1);
            if (val > 0) {
                pl.setTextTickerStepSize(val);
            }

            val = DmlUties.getAttrValueAsInt(anAttrs, "tickerwait", -1);
            if (val > 0) {
                pl.setTextTickerWait(val);
            }

            // Margins may be negative or zero, so only the MIN_VALUE default counts as missing.
            val = DmlUties.getAttrValueAsInt(anAttrs, "topmargin", Integer.MIN_VALUE);
            if (val > Integer.MIN_VALUE) {
                pl.setTopMargin(val);
            }

            val = DmlUties.getAttrValueAsInt(anAttrs, "bottommargin", Integer.MIN_VALUE);
            if (val > Integer.MIN_VALUE) {
                pl.setBottomMargin(val);
            }

            val = DmlUties.getAttrValueAsInt(anAttrs, "leftmargin", Integer.MIN_VALUE);
            if (val > Integer.MIN_VALUE) {
                pl.setLeftMargin(val);
            }

            val = DmlUties.getAttrValueAsInt(anAttrs, "rightmargin", Integer.MIN_VALUE);
            if (val > Integer.MIN_VALUE) {
                pl.setRightMargin(val);
            }

            // Unlike the ticker values, a between height of zero is accepted; only the -1 default
            // is skipped.
            val = DmlUties.getAttrValueAsInt(anAttrs, "betweenheight", -1);
            if (val >= 0) {
                pl.setBetweenHeight(val);
            }
        }

        // Every child tag, known or not, returns null, so no child context is handed back for it.
        return null;
    }

    public boolean endElement(Object aPopupLayout,
                              String aTag) throws DmlException
    {
        // The element is finished only on the closing PopupLayout tag; closing ArrowLayout or
        // EntryLayout tags return false.
        if (aTag.equals("PopupLayout")) {
            return true;
        }
        else {
            return false;
        }
    }
}
