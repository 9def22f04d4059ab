/*
 * Handles the Init element of a DML stream and everything nested in it. init reads the root
 * attributes into the browser, the Center and the InitDataConsumingObject passed as anInitData.
 * For each child tag, startElement builds a context object for the parser to fill: fonts, dialog
 * definitions, pop dialogs, station bars, variables, shared definition consumers or popup layouts.
 * childConsumed then registers each finished child in the matching Center home. startElement sets
 * the parser's currently consumed dialog and childConsumed clears it, so a dialog must be closed
 * before the next one starts. endElement ends the section and records whether initialisation
 * succeeded.
 */
package de.sytanex.ddc4000.uiclient.dml;

import de.sytanex.ddc4000.uiclient.dml.sax.AttributeList;
import de.sytanex.ddc4000.uiclient.dt.DialogDef;
import de.sytanex.ddc4000.uiclient.dt.PopDialog;
import de.sytanex.ddc4000.uiclient.dt.image.CharPixmap;
import de.sytanex.ddc4000.uiclient.dt.image.Pixmap;
import de.sytanex.ddc4000.uiclient.dt.popup.PopupLayout;
import de.sytanex.ddc4000.uiclient.dt.station.StationBar;
import de.sytanex.ddc4000.uiclient.dt.text.Font;
import de.sytanex.ddc4000.uiclient.dt.variable.Variable;
import de.sytanex.ddc4000.uiclient.font.GlyphList;
import de.sytanex.ddc4000.uiclient.util.Uties;

final class InitDmlConsumer extends DmlConsumer {

	public InitDmlConsumer(DmlParser aDmlParser) {
        super(aDmlParser);
    }

	public void init(Object anInitData, String aTag, AttributeList anAttrs) throws DmlException {
		checkTagName(aTag, "Init");
		// toservice
		int toservice = DmlUties.getAttrValueAsInt(anAttrs, "toservice", -1);
		if (toservice < 0) {
		    dmlParser.getBrowser().setConnectionState(2);
		}
		else
		if (toservice == 0) {
		    dmlParser.getBrowser().setConnectionState(4);
		}
		else
		    dmlParser.getBrowser().setConnectionState(3);
		// sid for client application
		String sid = DmlUties.getAttrValue(dmlParser, anAttrs, "sid");
		// An empty sid is ignored like a missing one. Otherwise the text variable sessionId is
		// created on first use and overwritten on later Init elements, so there is only ever one.
		if (sid != null && sid.length() > 0) {
		    Variable sidv = dmlParser.getCenter().variableHome.get("sessionId");
		    if(sidv == null) {
		        sidv = dmlParser.getCenter().variableHome.createTextVariable();
		        sidv.setName("sessionId");
	        	sidv.setValue(sid);
	        	dmlParser.getCenter().variableHome.add(sidv);
		    }
		    else
		        sidv.setValue(sid);
		}
		// start
		String startdialog = DmlUties.getAttrValue(dmlParser, anAttrs, "start");
		// The start dialog name is only stored here on the init data; nothing in this method opens
		// it.
		if (startdialog != null) {
		    //set start-dialog definition
		    InitDataConsumingObject initdata = (InitDataConsumingObject)anInitData;
		    initdata.startDialog = startdialog;
		} 
		// pingversion
		int pv = 1;
		String pingVersion = DmlUties.getAttrValue(dmlParser, anAttrs, DmlConstants.ATTR_NAME_PINGVERSION);
		// pv stays 1 when the value is absent or not a decimal integer, because the
		// NumberFormatException is swallowed. For example, "3" gives 3 and "abc" leaves 1.
		if (pingVersion != null) {
			try { 
				pv = Integer.parseInt(pingVersion);
			}
			catch(NumberFormatException nfe) { 
			}
		}
		dmlParser.getCenter().setPingVersion(pv);
		// servertime
		String servertime = DmlUties.getAttrValue(dmlParser, anAttrs, "servertime");
		if (servertime != null) {
		    // Only non-negative results reach setServerTime; "-5" or an unparsable text leave the
		    // server time untouched.
		    int st = Uties.parseInt(servertime, -1);
	        if (st >= 0)
	            dmlParser.getCenter().setServerTime(st);
		}
	}

	public Object startElement(Object anInitData, String aTag, AttributeList anAttrs) throws DmlException {
	    InitDataConsumingObject initdata = (InitDataConsumingObject)anInitData;
		if (aTag.equals("FontDef")) {
			String name = DmlUties.getAttrValue(dmlParser, anAttrs, "name");
			String src = DmlUties.getAttrValue(dmlParser, anAttrs, "src");

	        if (name == null || src == null)
	            throw new DmlException("Bad FontDef Definition!");

	        // The font source is loaded synchronously with the flags and the 10000 limit given
	        // here. A null buffer aborts the whole Init with a DmlException rather than skipping
	        // the font.
	        byte[] fntbuf = dmlParser.getBrowser().loadResource(src, false, true, 10000);
	        if (fntbuf == null)
	            throw new DmlException("Resource not found: " + src);
			dmlParser.getCenter().fontHome.add(name, fntbuf, 0, fntbuf.length);
	        // Defining the font named dialog is the only thing that lets endElement mark the init
	        // as successful.
	        if(name.equals("dialog"))
			    initdata.dialogFontExists = true;
			return null;
		} 
		else if (aTag.equals("FontChar")) {
			// A FontChar needs its font to be defined earlier in the stream, because the font is
			// looked up by name here and a miss throws.
			String s = DmlUties.getAttrValue(dmlParser, anAttrs, "font");
			if (s != null && s.length() > 0) {
				Font fnt = dmlParser.getCenter().fontHome.get(s);
				if (fnt == null)
					throw new DmlException("Font "+s+" for FontChar not found!");
				int fcw = DmlUties.getAttrValueAsInt(anAttrs, "width", -1);
				if (fcw < 0)
					throw new DmlException("Attribute width for FontChar is missing!");
				int xo = DmlUties.getAttrValueAsInt(anAttrs, "xoffset", 0);
				// xoffset defaults to 0 when absent, so only an explicit negative value is
				// rejected, whereas width has no default and must be given.
				if (xo < 0)
					throw new DmlException("Attribute xoffset for FontChar is wrong!");
				s = DmlUties.getAttrValue(dmlParser, anAttrs, "pixmap");
				if (s != null && s.length() > 0) {
				    Pixmap cpm = dmlParser.getCenter().pixmapHome.find(s);
					// The source pixmap must already exist in pixmapHome and be a CharPixmap;
					// glyphs are cut from it using the rectangle srcx, srcy, srcw, srch.
					if (cpm == null || !(cpm instanceof CharPixmap))
						throw new DmlException("Source-Pixmap "+s+" for FontChar not found or is no CharPixmap!");
					int sx = DmlUties.getAttrValueAsInt(anAttrs, "srcx", -1);
					if (sx < 0)
						throw new DmlException("Attribute srcx for FontChar is missing!");
					int sy = DmlUties.getAttrValueAsInt(anAttrs, "srcy", -1);
					if (sy < 0)
						throw new DmlException("Attribute srcy for FontChar is missing!");
					int sw = DmlUties.getAttrValueAsInt(anAttrs, "srcw", -1);
					if (sw < 0)
						throw new DmlException("Attribute srcw for FontChar is missing!");
					int sh = DmlUties.getAttrValueAsInt(anAttrs, "srch", -1);
					if (sh < 0)
						throw new DmlException("Attribute srch for FontChar is missing!");
					s = DmlUties.getAttrValue(dmlParser, anAttrs, "default");
					// Only the exact lowercase text true marks the default glyph; True or yes
					// count as false.
					boolean dflt = (s != null && s.equals("true"));
					s = DmlUties.getAttrValue(dmlParser, anAttrs, "char");
					if (s == null)
						throw new DmlException("Attribute char for FontChar is missing!");
					try {
						// The char attribute is turned into a code point through the shared
						// GlyphList. Any exception from that lookup or from addChar is rethrown as
						// a DmlException that keeps only the message.
						fnt.addChar(GlyphList.getInstance().getUnicode(s), fcw, xo, (CharPixmap)cpm, sx, sy, sw, sh, dflt);
					} catch (Exception exc) {
						throw new DmlException("Exception while adding FontChar: "+exc.getMessage());
					}	
				}
				else
					throw new DmlException("Attribute pixmap for FontChar is missing!");
			}
			else
				throw new DmlException("Attribute font for FontChar is missing!");
			return null;
		}
		else if (aTag.equals("DialogDef") || aTag.equals("FreeDialogDef")) {
			String type = DmlUties.getAttrValue(dmlParser, anAttrs, "type");
			if (type == null || type.length() <= 0) 
				throw new DmlException("DialogDef must have a type attribute");
			String sb = DmlUties.getAttrValue(dmlParser, anAttrs, "stationbar");
			if (sb == null || sb.length() <= 0) 
				throw new DmlException("DialogDef must have a stationbar attribute");
			String font = DmlUties.getAttrValue(dmlParser, anAttrs, "font");
			if (font == null || font.length() <= 0) 
				throw new DmlException("DialogDef must have a font attribute");
			DialogDef dd;
			if (aTag.equals("FreeDialogDef")) {
				int dw = DmlUties.getAttrValueAsInt(anAttrs, "width", -1);
				int dh = DmlUties.getAttrValueAsInt(anAttrs, "height", -1);
				// An out-of-range free size falls back to the default dialog size instead of
				// failing. For example, width 0 or a width above screenWidth takes the same path
				// as a plain DialogDef, unlike FreePopDialog, which throws.
				if (dw > 0 && dw <= dmlParser.getCenter().screenWidth && dh > 0 && dh <= dmlParser.getCenter().screenHeight)
					dd = dmlParser.getCenter().createDialogDef(sb.equalsIgnoreCase("true"), dw, dh);
				else
					dd = dmlParser.getCenter().createDialogDef(sb.equalsIgnoreCase("true"));
			}
			else
				dd = dmlParser.getCenter().createDialogDef(sb.equalsIgnoreCase("true"));
			// The new definition becomes the parser's current dialog so that nested elements
			// attach to it. childConsumed resets it once the definition ends.
			dmlParser.setActConsumingDialog(dd);
			// The font is looked up by name without a null check, unlike FontChar.
			dd.setFont(dmlParser.getCenter().fontHome.get(font));
			dd.setColorIndex(DmlUties.getAttrValueAsColor(anAttrs, "color", -1));
			dd.setName(type);
			return dd;
		}
		else if (aTag.equals("PopDialog") || aTag.equals("FreePopDialog")) {
			int dx = -1;
			int dy = -1;
			// A plain PopDialog always gets position -1,-1 and size 320 by 240. Only FreePopDialog
			// reads xpos, ypos, width and height, and it rejects sizes outside 1 to the screen
			// size.
			int dw = 320;
			int dh = 240;
			if (aTag.equals("FreePopDialog")) {
				dx = DmlUties.getAttrValueAsInt(anAttrs, "xpos", -1);
				dy = DmlUties.getAttrValueAsInt(anAttrs, "ypos", -1);
				dw = DmlUties.getAttrValueAsInt(anAttrs, "width", -1);
				dh = DmlUties.getAttrValueAsInt(anAttrs, "height", -1);
				if(dw <= 0 || dw > dmlParser.getCenter().screenWidth || dh <= 0 || dh > dmlParser.getCenter().screenHeight) 
					throw new DmlException("Error in DML-start of tag <"+aTag+"> --> width or height are invalid");
			}
			// The pop dialog is created before the name is checked, so a missing name throws after
			// creation and the object is never registered.
			PopDialog pd = dmlParser.getCenter().createPopDialog(true, dx, dy, dw, dh);
			String s = DmlUties.getAttrValue(dmlParser, anAttrs, "name");
			if (s != null && s.length() > 0) {
				pd.setName(s);
				dmlParser.setActConsumingDialog(pd);
				return pd;
			}
			else 
				throw new DmlException(aTag+" must have a name attribute");
			}
		else if (aTag.equals("StationBar")) {
			int h = DmlUties.getAttrValueAsInt(anAttrs, "height", 240);
			StationBar sb = dmlParser.getCenter().stationHome.createStationBar(h);
			// A null result means a station bar for this height already exists. The height
			// defaults to 240 when the attribute is missing.
			if (sb == null) 
				throw new DmlException("StationBar for height="+h+" defined twice");
			return sb;
		}
		else if (aTag.equals("TextVariable")) {
			// Each variable tag first runs the shared checkNewVariable test; when it fails, null
			// is returned and no variable object is created for the tag.
			if(!VariableDmlConsumer.checkNewVariable(dmlParser, dmlParser.getCenter().variableHome, aTag, anAttrs))
				return null;
			return dmlParser.getCenter().variableHome.createTextVariable();
		} 
		else if (aTag.equals("NumberVariable")) {
			if(!VariableDmlConsumer.checkNewVariable(dmlParser, dmlParser.getCenter().variableHome, aTag, anAttrs))
				return null;
			return dmlParser.getCenter().variableHome.createNumberVariable();
		} 
		else if (aTag.equals("IntegerVariable")) {
			if(!VariableDmlConsumer.checkNewVariable(dmlParser, dmlParser.getCenter().variableHome, aTag, anAttrs))
				return null;
			return dmlParser.getCenter().variableHome.createIntegerVariable();
		} 
		else if (aTag.equals("CounterVariable")) {
			if(!VariableDmlConsumer.checkNewVariable(dmlParser, dmlParser.getCenter().variableHome, aTag, anAttrs))
				return null;
			String s = DmlUties.getAttrValue(dmlParser, anAttrs, "counttype");
			int ct = 0;
			// Missing, empty or unknown counttype values give 0. Roll gives 1, pingpong 2 and
			// tomax 3, compared without regard to case.
			if (s != null && s.length() > 0) {
				if (s.equalsIgnoreCase("roll")) ct = 1;
				else
				if (s.equalsIgnoreCase("pingpong")) ct = 2;
				else
				if (s.equalsIgnoreCase("tomax")) ct = 3;
			}
			return dmlParser.getCenter().variableHome.createCounterVariable(ct);
		} 
		else if (aTag.equals("PasswordVariable")) {
			if(!VariableDmlConsumer.checkNewVariable(dmlParser, dmlParser.getCenter().variableHome, aTag, anAttrs))
				return null;
			return dmlParser.getCenter().variableHome.createPasswordVariable();
		} 
		else if (aTag.equals("IPVariable")) {
			if(!VariableDmlConsumer.checkNewVariable(dmlParser, dmlParser.getCenter().variableHome, aTag, anAttrs))
				return null;
			return dmlParser.getCenter().variableHome.createIPVariable();
		} 
		else if (aTag.equals("DateVariable")) {
			if(!VariableDmlConsumer.checkNewVariable(dmlParser, dmlParser.getCenter().variableHome, aTag, anAttrs))
				return null;
			return dmlParser.getCenter().variableHome.createDateVariable();
		} 
		else if (aTag.equals("TimeVariable")) {
			if(!VariableDmlConsumer.checkNewVariable(dmlParser, dmlParser.getCenter().variableHome, aTag, anAttrs))
				return null;
			return dmlParser.getCenter().variableHome.createTimeVariable();
		} 
		else if (aTag.equals("CalendarVariable")) {
			if(!VariableDmlConsumer.checkNewVariable(dmlParser, dmlParser.getCenter().variableHome, aTag, anAttrs))
				return null;
			return dmlParser.getCenter().variableHome.createCalendarVariable();
		} 
		else if (aTag.equals("LogicVariable")) {
			if(!VariableDmlConsumer.checkNewVariable(dmlParser, dmlParser.getCenter().variableHome, aTag, anAttrs))
				return null;
			return dmlParser.getCenter().variableHome.createLogicVariable();
		} 
		else if (aTag.equals("ExpressionVariable")) {
			if(!VariableDmlConsumer.checkNewVariable(dmlParser, dmlParser.getCenter().variableHome, aTag, anAttrs))
				return null;
			return dmlParser.getCenter().variableHome.createExpressionVariable();
		} 
		else if (aTag.equals("EnumVariable")) {
			if(!VariableDmlConsumer.checkNewVariable(dmlParser, dmlParser.getCenter().variableHome, aTag, anAttrs))
				return null;
			return dmlParser.getCenter().variableHome.createEnumVariable();
		} 
		else if (aTag.equals("IndirectVariable")) {
			if(!VariableDmlConsumer.checkNewVariable(dmlParser, dmlParser.getCenter().variableHome, aTag, anAttrs))
				return null;
			return dmlParser.getCenter().variableHome.createIndirectVariable();
		} 
		else if (aTag.equals("ImageDefs")) {
			// The three definition sections reuse single consuming objects owned by the parser;
			// each is re-initialised with init(null) before it is handed back as the section
			// context.
			dmlParser.getImageDefsCO().init(null);
			return dmlParser.getImageDefsCO();
		}
		else if (aTag.equals("PopupDefs")) {
			dmlParser.getPopupDefsCO().init(null);
			return dmlParser.getPopupDefsCO();
		}
		else if (aTag.equals("EnumDefs")) {
			dmlParser.getEnumDefsCO().init(null);
			return dmlParser.getEnumDefsCO();
		}
		else if (aTag.equals("PopupLayout")) {
			String s = DmlUties.getAttrValue(dmlParser, anAttrs, "name");
			if (s != null && s.length() > 0) {
				return (Object)(dmlParser.getCenter().dtFactory.createPopupLayout(s));
			}
			else 
				throw new DmlException("name attribute for PopupLayout is missing!");
		}
		else if (aTag.equals("AllActions") || aTag.equals("SetActions")|| aTag.equals("Set1Actions")|| aTag.equals("Set2Actions")
				|| aTag.equals("EscActions")|| aTag.equals("Esc1Actions")|| aTag.equals("Esc2Actions")) {
			// The string Skipit is the marker value returned for elements whose content should be
			// passed over; the action blocks are not read during Init.
			return (Object)"Skipit";	// use this string for any objects to skip
		}
		else if (aTag.equals("DialogDefs") || aTag.equals("PopDialogs") 
				|| aTag.equals("FontDefs") || aTag.equals("Variables") ) {
			// The grouping tags get no context object of their own, so their children arrive here
			// as further startElement calls.
			return null;
		}
		// Unknown tags do not fail the Init; they are reported on standard output and skipped with
		// the same marker.
		System.out.println("skipping unknown TAG: "+aTag);
		return (Object)"Skipit";	// use this string for any objects to skip
	}

	public boolean endElement(Object anInitData, String aTag) throws DmlException {
		if (aTag.equals("Init")) {
		    InitDataConsumingObject initdata = (InitDataConsumingObject)anInitData;
		    // initWasOk is only set when a FontDef named dialog was seen; otherwise it keeps
		    // whatever value it already had.
		    if(initdata.dialogFontExists)
		        initdata.initWasOk = true;
			// Returning true tells the parser that the Init element is finished; any other closing
			// tag returns false.
			return true;
		}
		return false;
	}

	public void childConsumed(Object aParent, Object aChildContext) throws DmlException {
		if (aChildContext instanceof DialogDef) {
			// A finished dialog definition is stored, and both the Center's current definition and
			// the parser's current dialog are cleared so that the next DialogDef starts clean.
			dmlParser.getCenter().dialogDefHome.add((DialogDef)aChildContext);
			dmlParser.getCenter().clearActDialogDef();
			dmlParser.setActConsumingDialog(null);
		}
		else
		if (aChildContext instanceof PopDialog) {
			// Pop dialogs only clear the parser's current dialog; clearActDialogDef is used for
			// dialog definitions alone.
			dmlParser.getCenter().popDialogHome.add((PopDialog)aChildContext);
			dmlParser.setActConsumingDialog(null);
		}
		else
		if (aChildContext instanceof StationBar) {
			// nothing to do
		}
		else
		if (aChildContext instanceof Variable) {
			// Variables are added to variableHome only here, after their own consumer has filled
			// them, not when startElement creates them.
			dmlParser.getCenter().variableHome.add((Variable)aChildContext);
		}
		else
		if (aChildContext instanceof PopupLayout) {
			dmlParser.getCenter().popupLayoutHome.addLayout((PopupLayout)aChildContext);
		}
	}
}
