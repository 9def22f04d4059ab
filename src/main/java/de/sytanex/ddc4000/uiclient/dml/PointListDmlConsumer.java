/*
 * Collects the attributes and text of a PointList element into a PointListConsumingObject. When
 * the element closes, it either builds a new PointList in the current dialog or forwards the
 * values as an update. The parser calls init at the start tag, setValue with the element's text,
 * then endElement at the end tag. All three share state only through the consuming object passed
 * in, so one consumer instance can serve many elements. The isUpdate flag on that object, set by
 * the caller, decides which attributes are mandatory and which path endElement takes.
 */
package de.sytanex.ddc4000.uiclient.dml;

import de.sytanex.ddc4000.uiclient.dml.sax.AttributeList;
import de.sytanex.ddc4000.uiclient.dt.graph.PointList;

/**
 * This DML consumer reads a PointList tag. It is supposed to read the point
 * list's data.
 */
final class PointListDmlConsumer extends DmlConsumer {

	/**
	 * Creates a new PointListDmlConsumer.
	 * 
	 * @param aDmlParser
	 *                       associated DmlParser
	 */
	public PointListDmlConsumer(DmlParser aDmlParser) {
		super(aDmlParser);
	}

	/**
	 * Initializes the point list reading at the "PointList" tag and its
	 * attributes.
	 * 
	 * @param aPointListConsumingObject
	 *                                      target point list consuming object
	 * @param aTag
	 *                                      start tag
	 * @param anAttrs
	 *                                      attributes
	 */
	void init(Object aPointListConsumingObject, String aTag,
			AttributeList anAttrs) throws DmlException {
		checkTagName(aTag, "PointList");
		PointListConsumingObject plco = 
			(PointListConsumingObject)aPointListConsumingObject;

		// The ID is mandatory
		String sv = DmlUties.getAttrValue(dmlParser, anAttrs, "pointlistid");
		// An empty value counts as missing, so pointlistid="" also aborts the element with a
		// DmlException. The id is the key later used by createPointList or by the update channel.
		if (null != sv && sv.length() > 0) {
			plco.id = sv;
		} else {
			throw new DmlException(
				"Attribute pointlistid is missing for PointList");
		}

		// The following values are mandatory for an initialization,
		// but not for an update
		double dv = DmlUties.getAttrValueAsDouble(anAttrs, 
			"xvalueoffset", Double.NaN);
		// NaN is the fallback passed in, so any read that yields NaN is treated as missing. On a
		// fresh list that is fatal, while on an update the consuming object keeps whatever it
		// already holds for this field.
		if (!Double.isNaN(dv)) {
			plco.xValueOffset = dv;
		} else {
			if (!plco.isUpdate)
				throw new DmlException(
					"Attribute xvalueoffset is missing or invalid for PointList");
		}

		// The same rule applies to the other three scaling values: mandatory for creation,
		// optional for an update.
		dv = DmlUties.getAttrValueAsDouble(anAttrs, "xvalueaccel", Double.NaN);
		if (!Double.isNaN(dv)) {
			plco.xValueAccel = dv;
		} else {
			if (!plco.isUpdate)
				throw new DmlException(
					"Attribute xvalueaccel is missing or invalid for PointList");
		}

		dv = DmlUties.getAttrValueAsDouble(anAttrs, 
			"yvalueoffset", Double.NaN);
		if (!Double.isNaN(dv)) {
			plco.yValueOffset = dv;
		} else {
			if (!plco.isUpdate)
				throw new DmlException(
					"Attribute yvalueoffset is missing or invalid for PointList");
		}

		dv = DmlUties.getAttrValueAsDouble(anAttrs, "yvalueaccel", Double.NaN);
		if (!Double.isNaN(dv)) {
			plco.yValueAccel = dv;
		} else {
			if (!plco.isUpdate)
				throw new DmlException(
					"Attribute yvalueaccel is missing or invalid for PointList");
		}

		// The following values are optional - missing or invalid ones
		// are left unchanged
		dv = DmlUties.getAttrValueAsDouble(anAttrs, "xbreakdelta", Double.NaN);
		// Optional values overwrite the consuming object's field only when a number was read.
		// Otherwise the field keeps its previous content, which endElement later tests for NaN.
		if (!Double.isNaN(dv)) {
			plco.xBreakDelta = dv;
		}

		dv = DmlUties.getAttrValueAsDouble(anAttrs, "xmin", Double.NaN);
		if (!Double.isNaN(dv)) {
			plco.xMin = dv;
		}

		dv = DmlUties.getAttrValueAsDouble(anAttrs, "xmax", Double.NaN);
		if (!Double.isNaN(dv)) {
			plco.xMax = dv;
		}

		dv = DmlUties.getAttrValueAsDouble(anAttrs, "ymin", Double.NaN);
		if (!Double.isNaN(dv)) {
			plco.yMin = dv;
		}

		dv = DmlUties.getAttrValueAsDouble(anAttrs, "ymax", Double.NaN);
		if (!Double.isNaN(dv)) {
			plco.yMax = dv;
		}

		dv = DmlUties.getAttrValueAsDouble(anAttrs, 
			"xcentervalue", Double.NaN);
		if (!Double.isNaN(dv)) {
			plco.xCenter = dv;
		}

		dv = DmlUties.getAttrValueAsDouble(anAttrs, 
			"xrangevalue", Double.NaN);
		if (!Double.isNaN(dv)) {
			plco.xRange = dv;
		}

		dv = DmlUties.getAttrValueAsDouble(anAttrs, 
			"ycentervalue", Double.NaN);
		if (!Double.isNaN(dv)) {
			plco.yCenter = dv;
		}

		dv = DmlUties.getAttrValueAsDouble(anAttrs, 
			"yrangevalue", Double.NaN);
		if (!Double.isNaN(dv)) {
			plco.yRange = dv;
		}

		sv = DmlUties.getAttrValue(dmlParser, anAttrs, "xcentervar");
		// Variable names follow the same rule: a null or empty attribute leaves the field as it
		// was, so endElement can use null to mean "not given".
		if (null != sv && sv.length() > 0) {
			plco.xCenterVariableName = sv;
		}

		sv = DmlUties.getAttrValue(dmlParser, anAttrs, "xrangevar");
		if (null != sv && sv.length() > 0) {
			plco.xRangeVariableName = sv;
		}

		sv = DmlUties.getAttrValue(dmlParser, anAttrs, "ycentervar");
		if (null != sv && sv.length() > 0) {
			plco.yCenterVariableName = sv;
		}

		sv = DmlUties.getAttrValue(dmlParser, anAttrs, "yrangevar");
		if (null != sv && sv.length() > 0) {
			plco.yRangeVariableName = sv;
		}
	}

	/**
	 * Creates or updates the point list by copying the data.
	 * 
	 * @param aPointListConsumingObject
	 *                                      associated point list
	 * @param aTag
	 *                                      end tag
	 * @return true if the tag was consumed
	 */
	boolean endElement(Object aPointListConsumingObject, 
		String aTag) throws DmlException {
		// Only the PointList end tag is handled here; returning false for any other tag tells the
		// caller the tag was not consumed.
		if (aTag.equals("PointList")) {
			PointListConsumingObject plco = 
				(PointListConsumingObject)aPointListConsumingObject;
			// An update never touches a PointList object here. Instead it hands the id, the raw
			// data string, the x/y offsets and accelerations, the x/y limits and the x break delta
			// to the center's comm object, including values that are still NaN. Center, range and
			// variable-name fields are not forwarded on this path.
			if (!plco.isUpdate) {
				// A new list is created through the current dialog's PointListHome, so without a
				// dialog there is no owner and the parse is aborted.
				if (dmlParser.getActConsumingDialog() == null) {
					throw new DmlException(
						"State Error in PointListDmlConsumer.endElement()");
				}
				PointList pl = dmlParser
					.getActConsumingDialog()
					.getPointListHome()
					.createPointList(plco.id);
				// Each setter runs only for a value that was actually read (not NaN, or non-null
				// for names). For example, an element giving just the four mandatory values sets
				// those four and leaves every other property of the new list untouched.
				if (!Double.isNaN(plco.xValueOffset)) {
					pl.setValueOffsetX(plco.xValueOffset);
				}
				if (!Double.isNaN(plco.xValueAccel)) {
					pl.setValueAccelX(plco.xValueAccel);
				}
				if (!Double.isNaN(plco.yValueOffset)) {
					pl.setValueOffsetY(plco.yValueOffset);
				}
				if (!Double.isNaN(plco.yValueAccel)) {
					pl.setValueAccelY(plco.yValueAccel);
				}
				if (!Double.isNaN(plco.xBreakDelta)) {
					pl.setBreakDeltaX(plco.xBreakDelta);
				}
				if (!Double.isNaN(plco.xMin)) {
					pl.setMinXValue(plco.xMin);
				}
				if (!Double.isNaN(plco.xMax)) {
					pl.setMaxXValue(plco.xMax);
				}
				if (!Double.isNaN(plco.yMin)) {
					pl.setMinYValue(plco.yMin);
				}
				if (!Double.isNaN(plco.yMax)) {
					pl.setMaxYValue(plco.yMax);
				}
				if (!Double.isNaN(plco.xCenter)) {
					pl.setXCenter(plco.xCenter);
				}
				if (!Double.isNaN(plco.xRange)) {
					pl.setXRange(plco.xRange);
				}
				if (!Double.isNaN(plco.yCenter)) {
					pl.setYCenter(plco.yCenter);
				}
				if (!Double.isNaN(plco.yRange)) {
					pl.setYRange(plco.yRange);
				}
				if (null != plco.xCenterVariableName) {
					pl.setXCenterVariableName(plco.xCenterVariableName);
				}
				if (null != plco.xRangeVariableName) {
					pl.setXRangeVariableName(plco.xRangeVariableName);
				}
				if (null != plco.yCenterVariableName) {
					pl.setYCenterVariableName(plco.yCenterVariableName);
				}
				if (null != plco.yRangeVariableName) {
					pl.setYRangeVariableName(plco.yRangeVariableName);
				}

				// Now the data
				if (plco.data != null) {
					pl.setPoints(plco.data);
				}
			} else {
				// When updating, the data is passed on to the comm object
				dmlParser.getCenter().comm.pointChannelData(
					plco.id,
					plco.data,
					plco.xValueOffset,
					plco.xValueAccel,
					plco.xMin,
					plco.xMax,
					plco.xBreakDelta,
					plco.yValueOffset,
					plco.yValueAccel,
					plco.yMin,
					plco.yMax);
			}
			// Returning true marks the PointList end tag as consumed by this consumer.
			return true;
		}
		return false;
	}

	/**
	 * Sets the point data of the actual point list.
	 * 
	 * @param aPointListConsumingObject
	 *                                      target point list consuming object
	 * @param aData
	 *                                      value string
	 */
	void setValue(Object aPointListConsumingObject, 
		String aData) throws DmlException {
		PointListConsumingObject plco = 
			(PointListConsumingObject)aPointListConsumingObject;
		// Each call replaces the stored string; nothing is appended to earlier text.
		plco.data = aData;
	}
}
