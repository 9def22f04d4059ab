/*
 * Configures a PointPolyline component, written as either PointPolyline or PointStairline, from
 * its start tag and links it to a PointList that must already exist in the current dialog. After
 * the shared component setup in the superclass, init resolves the list by id, then applies
 * optional colour, margins and x/y center, range and variable settings. Nested PointStateDef
 * elements, handled in startElement, map a state number to drawing as a graph, a coloured marker
 * or a pixmap area. No child context is ever returned, and endElement only claims the closing tag.
 */
package de.sytanex.ddc4000.uiclient.dml;

import de.sytanex.ddc4000.uiclient.dml.sax.AttributeList;
import de.sytanex.ddc4000.uiclient.dt.graph.PointList;
import de.sytanex.ddc4000.uiclient.dt.graph.PointPolyline;
import de.sytanex.ddc4000.uiclient.dt.image.Pixmap;
import de.sytanex.ddc4000.uiclient.util.Logger;

/**
 * This DML consumer reads a PointPolyline or PointStairline tag and links
 * it to its point list.
 */
final class PointPolylineDmlConsumer extends ComponentDmlConsumer {

	/** Supported target elements. */
	private final static String[] TAGS = {
		"PointPolyline",
		"PointStairline"
	};

	/**
	 * Creates a new PointPolylineDmlConsumer.
	 * 
	 * @param aDmlParser
	 *                       associated DmlParser
	 */
	public PointPolylineDmlConsumer(DmlParser aDmlParser) {
		super(aDmlParser);
	}

	/**
	 * Initializes the polyline at its tag and attributes.
	 * 
	 * @param aPointPolyline
	 *                           target PointPolyline
	 * @param aTag
	 *                           start tag
	 * @param anAttrs
	 *                           attributes
	 */
	public void init(Object aPointPolyline, String aTag,
			AttributeList anAttrs) throws DmlException {
		checkTagName(aTag, TAGS);
		// Shared component attributes are read by ComponentDmlConsumer before the
		// polyline-specific ones below.
		super.init(aPointPolyline, aTag, anAttrs);
		PointPolyline ppl = (PointPolyline)aPointPolyline;

		// The ID is mandatory
		String sv = DmlUties.getAttrValue(dmlParser, anAttrs, "pointlistid");
		if (null != sv && sv.length() > 0) {
			// The list is looked up, not created, so its PointList element must have been read
			// earlier in the same dialog. An unknown id aborts with a DmlException.
			PointList pl = dmlParser
				.getActConsumingDialog()
				.getPointListHome()
				.get(sv);
			if (null != pl) {
				ppl.setPointList(pl);
			} else {
				throw new DmlException(
					"PointList "
						+ sv
						+ " for PointPolyline not found!");
			}
		} else {
			throw new DmlException(
				"Attribute pointlistid is missing for PointPolyline");
		}

		// The following attributes are optional
		int iv = DmlUties.getAttrValueAsColor(anAttrs, "color", -1);
		// Colour is applied unconditionally, so when the attribute is absent the fallback -1 is
		// passed to setColorIndex.
		ppl.setColorIndex(iv);

		iv = DmlUties.getAttrValueAsInt(anAttrs, 
			"leftmargin", Integer.MIN_VALUE);
		// Integer.MIN_VALUE marks an absent margin; any other value, including a negative one, is
		// applied.
		if (iv > Integer.MIN_VALUE) {
			ppl.setLeftMargin(iv);
		}

		iv = DmlUties.getAttrValueAsInt(anAttrs, 
			"rightmargin", Integer.MIN_VALUE);
		if (iv > Integer.MIN_VALUE) {
			ppl.setRightMargin(iv);
		}

		iv = DmlUties.getAttrValueAsInt(anAttrs, 
			"topmargin", Integer.MIN_VALUE);
		if (iv > Integer.MIN_VALUE) {
			ppl.setTopMargin(iv);
		}

		iv = DmlUties.getAttrValueAsInt(anAttrs, 
			"bottommargin", Integer.MIN_VALUE);
		if (iv > Integer.MIN_VALUE) {
			ppl.setBottomMargin(iv);
		}

		// Center and range values use NaN as the absent marker, and variable names use null or
		// empty, so each setting is applied only when given.
		double dv = DmlUties.getAttrValueAsDouble(anAttrs, 
			"xcentervalue", Double.NaN);
		if (!Double.isNaN(dv)) {
			ppl.setXCenter(dv);
		}

		dv = DmlUties.getAttrValueAsDouble(anAttrs, 
			"xrangevalue", Double.NaN);
		if (!Double.isNaN(dv)) {
			ppl.setXRange(dv);
		}

		sv = DmlUties.getAttrValue(dmlParser, anAttrs, "xcentervar");
		if (null != sv && sv.length() > 0) {
			ppl.setXCenterVariableName(sv);
		}

		sv = DmlUties.getAttrValue(dmlParser, anAttrs, "xrangevar");
		if (null != sv && sv.length() > 0) {
			ppl.setXRangeVariableName(sv);
		}

		dv = DmlUties.getAttrValueAsDouble(anAttrs, 
			"ycentervalue", Double.NaN);
		if (!Double.isNaN(dv)) {
			ppl.setYCenter(dv);
		}

		dv = DmlUties.getAttrValueAsDouble(anAttrs, 
			"yrangevalue", Double.NaN);
		if (!Double.isNaN(dv)) {
			ppl.setYRange(dv);
		}

		sv = DmlUties.getAttrValue(dmlParser, anAttrs, "ycentervar");
		if (null != sv && sv.length() > 0) {
			ppl.setYCenterVariableName(sv);
		}

		sv = DmlUties.getAttrValue(dmlParser, anAttrs, "yrangevar");
		if (null != sv && sv.length() > 0) {
			ppl.setYRangeVariableName(sv);
		}
	}

	/**
	 * Called when a new element in the PointPolyline tag is opened.
	 * 
	 * @return the child context if used
	 */
	public Object startElement(Object aPointPolyline, String aTag, 
		AttributeList anAttrs) throws DmlException {
		PointPolyline ppl = (PointPolyline)aPointPolyline;

		// Graph state def
		if (aTag.equals("PointStateDef")) {
			// Mandatory atributes
			int state = DmlUties.getAttrValueAsInt(anAttrs, "state", -10);
			// -10 is the missing marker, so a state attribute of exactly -10 is rejected as well.
			if (state == -10) {
				throw new DmlException(
					"Attribute state is missing for PointSateDef");
			}
			String type = DmlUties.getAttrValue(dmlParser, anAttrs, "type");
			if (null == type || type.length() <= 0) {
				throw new DmlException(
					"Attribute type is missing for PointSateDef");
			}
			// Type matching is case-sensitive, and a type other than graph, marker or area is
			// accepted silently and sets nothing.
			if (type.equals("graph")) {
				ppl.setStateAsGraph(state);
			} else if (type.equals("marker")) {
				int color = DmlUties.getAttrValueAsColor(anAttrs, 
					"color", -10);
				// Only colour values 0 through 253 are accepted; the -10 fallback for a missing
				// attribute is caught by the negative check.
				if (color < 0 || color >= 254) {
					throw new DmlException(
						"Attribute color is missing or invalid for PointSateDef");
				}
				ppl.setStateAsMarker(state, color);
			} else if (type.equals("area")) {
				String pixmapname =
					DmlUties.getAttrValue(dmlParser, anAttrs, "pixmap");
				if (null == pixmapname || pixmapname.length() <= 0) {
					throw new DmlException(
						"Attribute pixmap is missing for PointSateDef");
				}
				// Find the pixmap and pass it into the polyline
				Pixmap pm;
				// Inside a dialog the pixmap is looked up through the dialog; otherwise the
				// center's pixmapHome is searched.
				if (null != dmlParser.getActConsumingDialog()) {
					pm = dmlParser
						.getActConsumingDialog()
						.getPixmap(pixmapname);
				} else {
					pm = dmlParser.getCenter().pixmapHome.find(pixmapname);
				}
				// A missing pixmap is only logged, so this state gets no area definition and
				// parsing goes on.
				if (null == pm) {
					Logger.info(
						"Pixmap "
							+ pixmapname
							+ " for PointSateDef not found!");
				} else {
					ppl.setStateAsArea(state, pm);
				}
			}
		}

		// No child context is used
		return null;
	}

	/**
	 * Called when the PointPolyline or PointStairline tag is closed.
	 * 
	 * @param aPointPolyline
	 *                           associated PointPolyline
	 * @param aTag
	 *                           end tag
	 * @return true if the tag was consumed
	 */
	public boolean endElement(Object aPointPolyline, 
		String aTag) throws DmlException {
		// startElement returns null for every child, so only the polyline's own end tags are
		// reported as consumed.
		if (aTag.equals("PointPolyline") || aTag.equals("PointStairline"))
			return true;
		return false;
	}
}
