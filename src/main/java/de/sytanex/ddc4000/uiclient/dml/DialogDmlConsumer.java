/*
 * Consumes a top-level dialog element and its dialog-only children, and passes all other tags to
 * ContainerDmlConsumer so the dialog also acts as a container. init reads the dialog's type, font,
 * color and help id. startElement handles init and timeout actions, the background, definition
 * blocks, alert and hand buttons and images, and point lists; several of these are refused in a
 * DialogDef. The imageMode field remembers whether the last started tag was AlertImage, HandImage
 * or something else, so childConsumed can route a returned Image to the matching list.
 */
package de.sytanex.ddc4000.uiclient.dml;

import de.sytanex.ddc4000.uiclient.dml.sax.AttributeList;
import de.sytanex.ddc4000.uiclient.dt.Dialog;
import de.sytanex.ddc4000.uiclient.dt.DialogDef;
import de.sytanex.ddc4000.uiclient.dt.image.Image;
import de.sytanex.ddc4000.uiclient.dt.image.Pixmap;

/**
 * Handles generic properties of dialogs (Actions, ImageDefs, AlertButton etc.)
 *
 */
final class DialogDmlConsumer extends ContainerDmlConsumer {
	/**
	 * Tags handled by this consuming object.
	 */
	private static final String TAGS[] = {
		"Dialog", "PopDialog", "DialogDef", "FreeDialog", "FreePopDialog", "FreeDialogDef"
	};

	/**
	 * Defines that an image of the Dialog should be created.
	 */
	private static final int CONSUME_IMAGE = 0;

	/**
	 * Defines that an alertimage of the Dialog should be created.
	 */
	private static final int CONSUME_ALERTIMAGE = 1;

	/**
	 * Defines that an handimage of the Dialog should be created.
	 */
	private static final int CONSUME_HANDIMAGE = 2;

	// mode for consuming child <Image> elements (mode is set in the startElement() 
	// method and used in the childConsumed() method).
	private int imageMode;

	/**
	 * Constructor.
	 *
	 * @param aDmlParser DML parser.
	 */
	public DialogDmlConsumer(DmlParser aDmlParser) {
		super(aDmlParser);
	}
	
	/**
	 * Initialize the consuming.
	 *
	 * @param aDialog Dialog, PopDialog or DialogDef-object
	 * @param aTag    name of tag (Dialog, PopDialog or DialogDef)
	 * @param anAttrs attributes of consumed tag
	 *
	 * @exception DmlException if an error occured
	 */
	public void init(Object aDialog, String aTag, AttributeList anAttrs) throws DmlException {
		// init does not call super.init, so the Container attributes read by
		// ContainerDmlConsumer.init are not applied to dialogs.
		checkTagName(aTag, TAGS);

		String s = null;
		int    i;

		// dialogtype
		s = DmlUties.getAttrValue(dmlParser, anAttrs, "type");

		if ((s != null) && (s.length() > 0)) {
			// set dialogtype
			((Dialog) aDialog).setType(s);
		}

		s = DmlUties.getAttrValue(dmlParser, anAttrs, "font");

		if ((s != null) && (s.length() > 0)) {
			// standard font (String)
			((Dialog) aDialog).setFont(dmlParser.getCenter().fontHome.get(s));
		}

		i = DmlUties.getAttrValueAsColor(anAttrs, "color", -1);

		// Only a non-negative color is written, so a dialog without a color attribute keeps its
		// existing color index.
		if (i >= 0) {
			// standard color index (Integer)
			((Dialog) aDialog).setColorIndex(i);
		}

		s = DmlUties.getAttrValue(dmlParser, anAttrs, "helpid");

		if ((s != null) && (s.length() > 0)) {
			((Dialog) aDialog).setHelpId(s);
		}
	}
	
	/**
	 * Start element.
	 *
	 * @param aDialog Dialog, PopDialog or DialogDef-object
	 * @param aTag    name of consumed tag
	 * @param anAttrs attributes of consumed tag
	 *
	 * @return an object for the tag or null if the tag isn't consumed by this
	 *         consuming object
	 *
	 * @exception DmlException if an error occured
	 */
	public Object startElement(Object aDialog, String aTag, AttributeList anAttrs) throws DmlException {
		// init image handling mode
		imageMode = CONSUME_IMAGE;

		// imageMode was just reset, so the value childConsumed later sees is the one set by the
		// most recent startElement call. An Image started through the superclass therefore stays
		// in plain-image mode.
		Dialog dialog = (Dialog) aDialog;

		// Init and timeout actions both wrap the dialog the parser is currently consuming; the
		// extra true argument marks the timeout variant.
		if (aTag.equals("InitActions")) {
			// InitActions
			return new ActionContainerConsumingObject(dmlParser, dmlParser.getActConsumingDialog());
		} else if (aTag.equals("TimeoutActions")) {
			// TimeoutActions
			if (aDialog instanceof DialogDef) {
				throw new DmlException("Timeout actions are not allowed in DialogDef");
			}

			return new ActionContainerConsumingObject(dmlParser, dmlParser.getActConsumingDialog(), true);
		} else if (aTag.equals("Background")) {
			// Background
			if (!(aDialog instanceof DialogDef)) {
				// A background is accepted only in a DialogDef. It needs a src that resolves in
				// the pixmap home, otherwise DmlException is thrown. The method returns null
				// afterwards because the tag produces no child object.
				throw new DmlException("A background image has to be defined in DialogDef");
			}

			String    src = DmlUties.getAttrValue(dmlParser, anAttrs, "src");
			Pixmap p   = null;

			if (src == null) {
				throw new DmlException("Dialog background has no src attribute");
			}

			p = ((Dialog) aDialog).getPixmapHome().find(src);

			if (p == null) {
				throw new DmlException("Background-Source not found: " + src);
			}

			((DialogDef) aDialog).setBackground(p);

			return null;
		} else if (aTag.equals("ImageDefs")) {
			// ImageDefs
			dmlParser.getImageDefsCO().init((Dialog) aDialog);

			// The definition blocks reuse consuming objects held by the parser, re-initialised
			// with this dialog on every use. PopupDefs and EnumDefs are refused in a DialogDef.
			return dmlParser.getImageDefsCO();
		} else if (aTag.equals("PopupDefs")) {
			// PopupDefs
			if (aDialog instanceof DialogDef) {
				throw new DmlException("PopupDefs are not allowed in DialogDefs!");
			}

			dmlParser.getPopupDefsCO().init((Dialog) aDialog);

			return dmlParser.getPopupDefsCO();
		} else if (aTag.equals("EnumDefs")) {
			// EnumDefs
			if (aDialog instanceof DialogDef) {
				throw new DmlException("EnumDefs are not allowed in DialogDefs!");
			}

			dmlParser.getEnumDefsCO().init((Dialog) aDialog);

			return dmlParser.getEnumDefsCO();
		} else if (aTag.equals("AlertButton")) {
			// <AlertButton>
			int x = DmlUties.getAttrValueAsInt(anAttrs, "xpos", -1);

			// Positions default to -1 when absent, and any negative value throws. Zero is allowed,
			// so xpos="0" ypos="12" sets the button to (0, 12). HandButton below uses the same
			// rules.
			if (x < 0) {
				throw new DmlException("No xpos attribute found for: " + aTag);
			}

			int y = DmlUties.getAttrValueAsInt(anAttrs, "ypos", -1);

			if (y < 0) {
				throw new DmlException("No ypos attribute found for: " + aTag);
			}

			((Dialog) aDialog).setAlertButtonPos(x, y);

			return null;
		} else if (aTag.equals("AlertImage")) {
			// AlertImage
			imageMode = CONSUME_ALERTIMAGE;

			Image img = null;
			String s   = DmlUties.getAttrValue(dmlParser, anAttrs, "src");

			// The lookup matches the Image case in ContainerDmlConsumer. The mode set above makes
			// childConsumed call addAlertImage instead of adding a plain child.
			if (s != null) {
				img = dialog.getImageDefHome().get(dialog, s);

				if (img != null) {
					return img;
				}
			}

			img = dialog.getDtFactory().createImage();

			return img;
		} else if (aTag.equals("HandButton")) {
			// HandButton
			int x = DmlUties.getAttrValueAsInt(anAttrs, "xpos", -1);

			if (x < 0) {
				throw new DmlException("No xpos attribute found for: " + aTag);
			}

			int y = DmlUties.getAttrValueAsInt(anAttrs, "ypos", -1);

			if (y < 0) {
				throw new DmlException("No ypos attribute found for: " + aTag);
			}

			((Dialog) aDialog).setHandButtonPos(x, y);

			return null;
		} else if (aTag.equals("HandImage")) {
			// HandImage
			imageMode = CONSUME_HANDIMAGE;

			String s   = DmlUties.getAttrValue(dmlParser, anAttrs, "src");
			Image img = null;

			// The same lookup again; CONSUME_HANDIMAGE routes the result to addHandImage.
			if (s != null) {
				img = dialog.getImageDefHome().get(dialog, s);

				if (img != null) {
					return img;
				}
			}

			img = dialog.getDtFactory().createImage();

			return img;
		} else if (aTag.equals("ListBox") || aTag.equals("ListEntryLayout") || aTag.equals("ListEntryActions")
				|| aTag.equals("DataList")) {
			// these tags are skipped
			return "Skipit";
		} else if (aTag.equals("PointList")) {
			// PointList
			if (aDialog instanceof DialogDef) {
				throw new DmlException("PointLists are only allowed in Dialogs!");
			}

			// Point lists are refused in a DialogDef; the shared point list consumer is reset with
			// false before each use.
			dmlParser.getPointListCO().init(false);

			return dmlParser.getPointListCO();
		} else {
			// other tags are handled by the super class
			Object obj = super.startElement(aDialog, aTag, anAttrs);

			// The superclass returns null only for a refused variable tag; for unknown tags it
			// throws.
			if (obj != null) {
				return obj;
			}

			return null;
		}
	}
	
	/**
	 * End element.
	 *
	 * @param aDialog Dialog, PopDialog or DialogDef-object
	 * @param aTag    name of consumed tag (Dialog, PopDialog or DialogDef)
	 *
	 * @return true if the tag is consumed and the process is complete or false if
	 *         still other tags are comming
	 *
	 * @exception DmlException if an error occured
	 */
	public boolean endElement(Object aDialog, String aTag) throws DmlException {
		// Any of the six dialog closing tags ends consuming, regardless of which one opened the
		// dialog.
		return aTag.equals("Dialog") || aTag.equals("PopDialog") || aTag.equals("DialogDef")
			|| aTag.equals("FreeDialog") || aTag.equals("FreePopDialog") || aTag.equals("FreeDialogDef");
	}
	
	/**
	 * A child consuming object has finished its job and returns its result to this
	 * object to handle it. The result object is fill up and can be handled now or
	 * in the endElement() method.
	 *
	 * @param aDialog       Dialog, PopDialog or DialogDef-object
	 * @param aChildContext the returned child context
	 *
	 * @exception DmlException if an error occured
	 */
	public void childConsumed(Object aDialog, Object aChildContext) throws DmlException {
		// An Image in plain-image mode, and every other result, falls through to
		// ContainerDmlConsumer, which adds it as an ordinary child.
		if ((aChildContext instanceof Image) && (imageMode == CONSUME_ALERTIMAGE)) {
			((Dialog) aDialog).addAlertImage((Image) aChildContext);
		} else if ((aChildContext instanceof Image) && (imageMode == CONSUME_HANDIMAGE)) {
			((Dialog) aDialog).addHandImage((Image) aChildContext);
		} else {
			super.childConsumed(aDialog, aChildContext);
		}
	}
}
