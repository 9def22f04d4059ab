/*
 * Reads a ShowPopup or DoPopup element into a PopupAction. The settings read are placement,
 * offsets, width limits, a bound variable, and either a reference to a named popup or an anonymous
 * popup built on the spot. For an anonymous popup, each nested PopupEntry is wrapped in an
 * ActionContainerConsumingObject returned as the child context. When the parser reports that child
 * finished, childConsumed adds the PopupEntry to the popup. Both child hooks do nothing while the
 * action holds no popup object.
 */
package de.sytanex.ddc4000.uiclient.dml;

import de.sytanex.ddc4000.uiclient.dml.sax.AttributeList;
import de.sytanex.ddc4000.uiclient.dt.enumeration.EnumDef;
import de.sytanex.ddc4000.uiclient.dt.popup.Popup;
import de.sytanex.ddc4000.uiclient.dt.popup.PopupAction;
import de.sytanex.ddc4000.uiclient.dt.popup.PopupEntry;
import de.sytanex.ddc4000.uiclient.dt.popup.PopupLayout;
import de.sytanex.ddc4000.uiclient.util.Uties;

/**
 * This DML consumer handles the ShowPopup and DoPopup tag.
 */
final class PopupActionDmlConsumer extends DmlConsumer {

	/** Supported starting tags. */
	private static final String[] TAGS = {"ShowPopup", "DoPopup"};

	/**
	 * Creates a new PopupActionDmlConsumer.
	 * 
	 * @param aDmlParser
	 *                       associated DML parser
	 */
	public PopupActionDmlConsumer(DmlParser aDmlParser) {
		super(aDmlParser);
	}

	/**
	 * This method is called for reading the tag and its attributes.
	 * 
	 * @param aPopupAction
	 *                         target action parent as a PopupAction
	 * @param aTag
	 *                         name of the consumed tag
	 * @param anAttrs
	 *                         attributes of the consumed tag
	 */
	public void init(Object aPopupAction, String aTag,
			AttributeList anAttrs) throws DmlException {
		checkTagName(aTag, TAGS);
		PopupAction pa = (PopupAction)aPopupAction;

		// halign is optional
		String s = DmlUties.getAttrValue(dmlParser, anAttrs, "halign");
		if (null != s && s.length() > 0) {
			// -1 marks an unrecognised keyword, which leaves the horizontal position unchanged.
			// Matching ignores case, and the numeric codes are passed through as they stand: for
			// example, "Center" gives 1 and "actrightout" gives 103.
			int val = -1;
			if (s.equalsIgnoreCase("left")) {
				val = 0;
			} else if (s.equalsIgnoreCase("right")) {
				val = 2;
			} else if (s.equalsIgnoreCase("center")) {
				val = 1;
			} else if (s.equalsIgnoreCase("actleftin")) {
				val = 100;
			} else if (s.equalsIgnoreCase("actleftout")) {
				val = 101;
			} else if (s.equalsIgnoreCase("actrightin")) {
				val = 102;
			} else if (s.equalsIgnoreCase("actrightout")) {
				val = 103;
			} else if (s.equalsIgnoreCase("actcenter")) {
				val = 104;
			}
			if (val >= 0) {
				pa.setPopupHorPosition(val);
			}
		}

		// valign is optional
		s = DmlUties.getAttrValue(dmlParser, anAttrs, "valign");
		if (null != s && s.length() > 0) {
			// Same scheme for valign: for example, "BOTTOM" gives 6, "actvalue" gives 205, and an
			// unknown word stays -1 and is skipped.
			int val = -1;
			if (s.equalsIgnoreCase("top")) {
				val = 0;
			} else if (s.equalsIgnoreCase("middle")) {
				val = 3;
			} else if (s.equalsIgnoreCase("bottom")) {
				val = 6;
			} else if (s.equalsIgnoreCase("acttopin")) {
				val = 200;
			} else if (s.equalsIgnoreCase("acttopout")) {
				val = 201;
			} else if (s.equalsIgnoreCase("actbottomin")) {
				val = 202;
			} else if (s.equalsIgnoreCase("actbottomout")) {
				val = 203;
			} else if (s.equalsIgnoreCase("actmiddle")) {
				val = 204;
			} else if (s.equalsIgnoreCase("actvalue")) {
				val = 205;
			}
			if (val >= 0) {
				pa.setPopupVerPosition(val);
			}
		}

		// xoffset is optional
		int val = DmlUties.getAttrValueAsInt(anAttrs, "xoffset", 10000);
		// 10000 serves as the absent marker, so only offsets below it are applied; an offset of
		// 10000 or more is ignored.
		if (val < 10000) {
			pa.setPopupX(val);
		}

		// yoffset is optional
		val = DmlUties.getAttrValueAsInt(anAttrs, "yoffset", 10000);
		if (val < 10000) {
			pa.setPopupY(val);
		}

		// The var attribute is optional
		s = DmlUties.getAttrValue(dmlParser, anAttrs, "var");
		if (null != s && s.length() > 0) {
			pa.setVarName(s);
		}

		// The src attribute creates the link to a predefined popup
		s = DmlUties.getAttrValue(dmlParser, anAttrs, "src");
		// A non-empty src takes precedence: the anonymous popup is then not built, and its layout,
		// timeout and enum attributes are never read.
		if (null != s && s.length() > 0) {
			pa.setPopupName(s);
		} else {
			// If there is no src, we have to take an anonymous popup
			Popup pop;
			// The popup comes from the dialog's DtFactory while a dialog is being parsed,
			// otherwise from the center's factory.
			if (null != dmlParser.getActConsumingDialog()) {
				pop = dmlParser
					.getActConsumingDialog()
					.getDtFactory()
					.createPopup();
			} else {
				pop = dmlParser.getCenter().dtFactory.createPopup();
			}
			// At least the layout must be defined
			s = DmlUties.getAttrValue(dmlParser, anAttrs, "layout");
			if (null == s || s.length() <= 0) {
				throw new DmlException("layout attribute for Popup is missing!");
			}
			// Layouts always come from the center's popupLayoutHome, even inside a dialog.
			PopupLayout pl = dmlParser
				.getCenter()
				.popupLayoutHome
				.getLayout(s);
			pop.setLayout(pl);
			// timeout is optional
			long to = Uties.parseLong(
				DmlUties.getAttrValue(dmlParser, anAttrs, "timeout"), -1L);
			// The -1 fallback marks no timeout, so 0 and any positive value are applied and
			// negatives are skipped.
			if (to >= 0L) {
				pop.setTimeout(to);
			}
			// enum is optional
			s = DmlUties.getAttrValue(dmlParser, anAttrs, "enum");
			if (null != s && s.length() > 0) {
				EnumDef ed;
				// Enum definitions are taken from the dialog's home when a dialog exists,
				// otherwise from the center's. The lookup result is passed on without a null
				// check.
				if (null == dmlParser.getActConsumingDialog()) {
					ed = dmlParser.getCenter().enumDefHome.get(s);
				} else {
					ed = dmlParser
						.getActConsumingDialog()
						.getEnumDefHome()
						.get(s);
				}
				pop.setEnumDef(ed);
			}
			// Pass this popup to the PopupAction
			pa.setPopup(pop);
		}

		// Optional min/max width
		s = DmlUties.getAttrValue(dmlParser, anAttrs, "minwidth");
		if (null != s && s.length() > 0) {
			// "act" is stored as Integer.MAX_VALUE. Otherwise the text is parsed with
			// Integer.MIN_VALUE as fallback, and that marker is skipped; for example,
			// minwidth="120" sets 120.
			if (s.equalsIgnoreCase("act")) {
				val = Integer.MAX_VALUE;
			} else {
				val = Uties.parseInt(s, Integer.MIN_VALUE);
			}
			if (val > Integer.MIN_VALUE) {
				pa.setPopupMinWidth(val);
			}
		}
		s = DmlUties.getAttrValue(dmlParser, anAttrs, "maxwidth");
		if (null != s && s.length() > 0) {
			if (s.equalsIgnoreCase("act")) {
				val = Integer.MAX_VALUE;
			} else {
				val = Uties.parseInt(s, Integer.MIN_VALUE);
			}
			if (val > Integer.MIN_VALUE) {
				pa.setPopupMaxWidth(val);
			}
		}
		// Offsets use the same Integer.MIN_VALUE marker. val is shared with the width reads above,
		// so each read replaces it before the check.
		val = DmlUties.getAttrValueAsInt(anAttrs, 
			"minwidthoffset", Integer.MIN_VALUE);
		if (val > Integer.MIN_VALUE) {
			pa.setPopupMinWidthOffset(val);
		}
		val = DmlUties.getAttrValueAsInt(anAttrs, 
			"maxwidthoffset", Integer.MIN_VALUE);
		if (val > Integer.MIN_VALUE) {
			pa.setPopupMaxWidthOffset(val);
		}

		// Optional autoexec
		s = DmlUties.getAttrValue(dmlParser, anAttrs, "autoexec");
		// Only "on", in any case, enables autoexec; any other value leaves the setting as it was
		// and never switches it off.
		if (null != s && s.length() > 0 && s.equalsIgnoreCase("on")) {
			pa.setAutoExecOnSingleEntry(true);
		}
	}

	/**
	 * Called for each child.
	 * 
	 * @return a ActionContainerConsumingObject
	 */
	public Object startElement(Object aPopupAction, String aTag, 
		AttributeList anAttrs) throws DmlException {
		PopupAction pa = (PopupAction)aPopupAction;
		// Without a popup object there is nowhere to add entries, so children get no context and
		// childConsumed returns early as well.
		if (pa.getPopup() == null)
			return null;

		// Create a popup entry for the anonymous popup
		if (aTag.equals("PopupEntry")) {
			String s = DmlUties.getAttrValue(dmlParser, anAttrs, "title");
			if (null != s && s.length() > 0) {
				// Entries are created only by the dialog's factory, so a PopupEntry outside a
				// dialog aborts, even though the popup itself could have come from the center's
				// factory.
				if (null == dmlParser.getActConsumingDialog()) {
					throw new DmlException(
						"Popup has no dialog!");
				}
				// value is optional
				String val = DmlUties.getAttrValue(dmlParser, anAttrs, "value");
				// value may be null. The wrapped entry becomes this child's context and returns to
				// childConsumed when the entry element closes.
				return new ActionContainerConsumingObject(
					dmlParser,
					dmlParser
						.getActConsumingDialog()
						.getDtFactory()
						.createPopupEntry(s, val));
			}
			// Reached when the title is missing or empty.
			throw new DmlException("title attribute for PopupEntry is missing!");
		}

		// Other children are ignored
		return null;
	}

	/**
	 * Called when the ShowPopup or DoPopup tag is closed.
	 * 
	 * @param aPopupAction
	 *                         associated PopupAction
	 * @param aTag
	 *                         end tag
	 * @return true if the tag was consumed
	 */
	public boolean endElement(Object aPopupAction, 
		String aTag) throws DmlException {
		if (aTag.equals("ShowPopup") || aTag.equals("DoPopup"))
			return true;
		return false;
	}

	/**
	 * The object is added to the popup list.
	 * 
	 * @param aChildContext
	 *                          child context to be consumed
	 */
	public void childConsumed(Object aPopupAction, 
		Object aChildContext) throws DmlException {
		PopupAction pa = (PopupAction)aPopupAction;
		if (pa.getPopup() == null)
			return;

		// Contexts of any other type, including null from ignored children, are passed over
		// silently.
		if (aChildContext instanceof ActionContainerConsumingObject) {
			Object obj =
				((ActionContainerConsumingObject)aChildContext).getActionParent();
			if (obj instanceof PopupEntry) {
				// A failure to add an entry is shown through the browser and parsing continues,
				// whereas an unexpected action parent aborts with a DmlException.
				try {
					pa.getPopup().addEntry((PopupEntry)obj);
				} catch (Exception pexc) {
					dmlParser
						.getBrowser()
						.showError("Error: " + pexc.getMessage());
				}
			} else {
				throw new DmlException(
					"Unknown action parent in Popup.childConsumed!");
			}
		}
	}
}
