/*
 * Reads the four axis elements, number or calendar axes in horizontal or vertical form, into an
 * AbstractAxis. init checks the tag against TAGS and lets ComponentDmlConsumer handle the shared
 * component attributes. It then applies the settings common to all axes: the attached point list,
 * colours, font, margins, view bounds, grid and scale layout, and a centre and range given either
 * as a value or as a variable name. Number axes also read precision and leading zeros, and
 * calendar axes read their label formats per time unit.
 */
package de.sytanex.ddc4000.uiclient.dml;

import de.sytanex.ddc4000.uiclient.dml.sax.AttributeList;
import de.sytanex.ddc4000.uiclient.dt.graph.AbstractAxis;
import de.sytanex.ddc4000.uiclient.dt.graph.CalendarAxis;
import de.sytanex.ddc4000.uiclient.dt.graph.NumberAxis;
import de.sytanex.ddc4000.uiclient.dt.graph.PointList;

/**
 * DmlConsumer for number/calendar-axes.
 */
//////////////////////////////////////////////////////////////////////////////////////////
final class AxisDmlConsumer extends ComponentDmlConsumer
{
   /**
    * The allowed element names passed to checkTagName. endElement tests the same four names.
    */
   private static final String[] TAGS =
      {"HorizontalNumberAxis", "VerticalNumberAxis", "HorizontalCalendarAxis", "VerticalCalendarAxis"};

   //-------------------------------------------------------------------------------------
   public AxisDmlConsumer(DmlParser aDmlParser)
   {
      super(aDmlParser);
   }

   //-------------------------------------------------------------------------------------
   @Override
   public void init(Object anAxis, String aTag, AttributeList anAttrs) throws DmlException
   {
      checkTagName(aTag, TAGS);

      super.init(anAxis, aTag, anAttrs);

      int iv;
      double dv;
      String sv;
      AbstractAxis tempAxis = (AbstractAxis)anAxis;

      // get attached pointlist:
      sv = DmlUties.getAttrValue(dmlParser, anAttrs, "pointlistid");
      // The point list is looked up in the active consuming dialog, so a dialog must be set when
      // pointlistid is given. An unknown id throws DmlException.
      if ((sv != null) && (sv.length() > 0))
      {
         PointList pl = dmlParser.getActConsumingDialog().getPointListHome().get(sv);
         if (pl != null)
            tempAxis.setPointList(pl);
         else
            throw new DmlException("PointList " + sv + " for " + aTag + " not found!");
      }

      // Unlike the other colours, color is applied unconditionally, so a missing attribute passes
      // the -1 default to setColorIndex.
      iv = DmlUties.getAttrValueAsColor(anAttrs, "color", -1);
      tempAxis.setColorIndex(iv);

      sv = DmlUties.getAttrValue(dmlParser, anAttrs, "font");
      // Any present font name, even an empty one, is passed to the central fontHome.
      if (sv != null)
         tempAxis.setFont(dmlParser.getCenter().fontHome.get(sv));

      // Integer attributes use -1 to mark absence and are applied only when non-negative. So 0 is
      // a valid value, while negative input is ignored.
      iv = DmlUties.getAttrValueAsInt(anAttrs, "maxscales", -1);
      if (iv >= 0)
         tempAxis.setMaxScaleCount(iv);

      iv = DmlUties.getAttrValueAsInt(anAttrs, "beginmargin", -1);
      if (iv >= 0)
         tempAxis.setBeginMargin(iv);

      iv = DmlUties.getAttrValueAsInt(anAttrs, "endmargin", -1);
      if (iv >= 0)
         tempAxis.setEndMargin(iv);

      iv = DmlUties.getAttrValueAsInt(anAttrs, "beginview", -1);
      if (iv >= 0)
         tempAxis.setBeginView(iv);

      iv = DmlUties.getAttrValueAsInt(anAttrs, "endview", -1);
      if (iv >= 0)
         tempAxis.setEndView(iv);

      iv = DmlUties.getAttrValueAsInt(anAttrs, "gridpos", -1);
      if (iv >= 0)
         tempAxis.setGridPosition(iv);

      iv = DmlUties.getAttrValueAsInt(anAttrs, "griddim", -1);
      if (iv >= 0)
         tempAxis.setGridDimension(iv);

      iv = DmlUties.getAttrValueAsColor(anAttrs, "gridcolor", -1);
      if (iv >= 0)
         tempAxis.setGridColorIndex(iv);

      iv = DmlUties.getAttrValueAsInt(anAttrs, "scalepos", -1);
      if (iv >= 0)
         tempAxis.setScalePosition(iv);

      iv = DmlUties.getAttrValueAsInt(anAttrs, "scaledim", -1);
      if (iv >= 0)
         tempAxis.setScaleDimension(iv);

      iv = DmlUties.getAttrValueAsColor(anAttrs, "scalecolor", -1);
      if (iv >= 0)
         tempAxis.setScaleColorIndex(iv);

      // NaN marks an absent centre value. centervar is read separately, so a fixed value and a
      // variable name can both be set; rangevalue and rangevar work the same way.
      dv = DmlUties.getAttrValueAsDouble(anAttrs, "centervalue", Double.NaN);
      if (!Double.isNaN(dv))
         tempAxis.setCenterValue(dv);

      sv = DmlUties.getAttrValue(dmlParser, anAttrs, "centervar");
      if ((sv != null) && (sv.length() > 0))
         tempAxis.setCenterVariableName(sv);

      dv = DmlUties.getAttrValueAsDouble(anAttrs, "rangevalue", Double.NaN);
      if (!Double.isNaN(dv))
         tempAxis.setValueRange(dv);

      sv = DmlUties.getAttrValue(dmlParser, anAttrs, "rangevar");
      if ((sv != null) && (sv.length() > 0))
         tempAxis.setRangeVariableName(sv);

      if (anAxis instanceof NumberAxis)
      {
         NumberAxis tempNumberAxis = (NumberAxis)anAxis;

         // Precision comes back as a PrecisionDef holding precision and fracLen, or null when the
         // attribute is not given.
         DmlUties.PrecisionDef pdef = DmlUties.getAttrValueAsPrecision(dmlParser, anAttrs, "precision");
         if (pdef != null)
            tempNumberAxis.setPrecision(pdef.precision, pdef.fracLen);

         iv = DmlUties.getAttrValueAsInt(anAttrs, "leadingzeros", -1);
         if (iv >= 0)
            tempNumberAxis.setLeadingZeros(iv);
      }
      else if (anAxis instanceof CalendarAxis)
      {
         CalendarAxis tempCalendarAxis = (CalendarAxis)anAxis;

         // Each calendar format is applied only when non-empty; otherwise the axis keeps its
         // current format.
         sv = DmlUties.getAttrValue(dmlParser, anAttrs, "secondformat");
         if ((sv != null) && (sv.length() > 0))
            tempCalendarAxis.setSecondFormat(sv);

         sv = DmlUties.getAttrValue(dmlParser, anAttrs, "minuteformat");
         if ((sv != null) && (sv.length() > 0))
            tempCalendarAxis.setMinuteFormat(sv);

         sv = DmlUties.getAttrValue(dmlParser, anAttrs, "hourformat");
         if ((sv != null) && (sv.length() > 0))
            tempCalendarAxis.setHourFormat(sv);

         sv = DmlUties.getAttrValue(dmlParser, anAttrs, "dayformat");
         if ((sv != null) && (sv.length() > 0))
            tempCalendarAxis.setDayFormat(sv);

         sv = DmlUties.getAttrValue(dmlParser, anAttrs, "monthformat");
         if ((sv != null) && (sv.length() > 0))
            tempCalendarAxis.setMonthFormat(sv);

         sv = DmlUties.getAttrValue(dmlParser, anAttrs, "yearformat");
         if ((sv != null) && (sv.length() > 0))
            tempCalendarAxis.setYearFormat(sv);
      }
   }

   //-------------------------------------------------------------------------------------
   @Override
   public boolean endElement(Object anAxis, String aTag) throws DmlException
   {
      // Axes contain no nested elements, so only these closing tags end the element.
      if (aTag.equals("HorizontalNumberAxis") ||
          aTag.equals("VerticalNumberAxis") ||
          aTag.equals("HorizontalCalendarAxis") ||
          aTag.equals("VerticalCalendarAxis"))
      {
         return true;
      }
      else
         return false;
   }
}
