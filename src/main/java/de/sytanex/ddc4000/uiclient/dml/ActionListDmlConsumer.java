/*
 * Reads an ActionList element into an ActionList object. init checks the tag name and lets the
 * ComponentDmlConsumer base handle the shared attributes. It then applies the list-specific
 * attributes: colours, font, pixmaps, selection, alignment, the entry cut or ticker view mode,
 * margins and widths. startElement turns each nested ListAction element into a new ListAction
 * wrapped in an ActionContainerConsumingObject, and childConsumed unwraps it and appends it to the
 * list, so entries keep their document order.
 */
package de.sytanex.ddc4000.uiclient.dml;

import de.sytanex.ddc4000.uiclient.dml.sax.AttributeList;
import de.sytanex.ddc4000.uiclient.dt.action.ActionList;
import de.sytanex.ddc4000.uiclient.dt.action.ListAction;
import de.sytanex.ddc4000.uiclient.dt.image.Pixmap;
import de.sytanex.ddc4000.uiclient.util.Uties;

/**
 * DmlConsumer for action-lists.
 */
//////////////////////////////////////////////////////////////////////////////////////////
final class ActionListDmlConsumer extends ComponentDmlConsumer
{
   //-------------------------------------------------------------------------------------
   public ActionListDmlConsumer(DmlParser aDmlParser)
   {
      super(aDmlParser);
   }

   //-------------------------------------------------------------------------------------
   @Override
   public void init(Object anActionList, String aTag, AttributeList anAttrs) throws DmlException
   {
      checkTagName(aTag, "ActionList");
      
      super.init(anActionList, aTag, anAttrs);

      int val;
      String s;
      ActionList al = (ActionList)anActionList;

      s = DmlUties.getAttrValue(dmlParser, anAttrs, "color");
      if ((s != null) && (s.length() > 0))
      {
         val = Uties.parseColor(s);
         al.setColorIndex(val);
      }

      s = DmlUties.getAttrValue(dmlParser, anAttrs, "font");
      if ((s != null) && (s.length() > 0))
         al.setFont(dmlParser.getCenter().fontHome.get(s));

      Pixmap pm;
      
      // pixmap is required, and an empty value is still looked up. The active consuming dialog
      // resolves the name when one is set; otherwise the central pixmapHome does. A name that is
      // not found throws DmlException.
      s = DmlUties.getAttrValue(dmlParser, anAttrs, "pixmap");
      if (s != null)
      {
         if (dmlParser.getActConsumingDialog() != null)
            pm = dmlParser.getActConsumingDialog().getPixmap(s);
         else
            pm = dmlParser.getCenter().pixmapHome.find(s);
         
         if (pm != null)
            al.setPixmap(pm);
         else
            throw new DmlException("Pixmap " + s + " for ActionList not found!");
         
         // selpixmap is only read when pixmap is given, and it is optional: an unknown name is
         // ignored instead of failing.
         s = DmlUties.getAttrValue(dmlParser, anAttrs, "selpixmap");
         if ((s != null) && (s.length() > 0))
         {
            if (dmlParser.getActConsumingDialog() != null)
               pm = dmlParser.getActConsumingDialog().getPixmap(s);
            else
               pm = dmlParser.getCenter().pixmapHome.find(s);
            
            if (pm != null)
               al.setSelPixmap(pm);
         }
      }
      else
         throw new DmlException("Attribute flexpixmap/pixmap for ActionList is missing!");
      
      s = DmlUties.getAttrValue(dmlParser, anAttrs, "firstindexvarname");
      if ((s != null) && (s.length() > 0))
         al.setFirstIndexVarName(s);

      // Attributes parsed with a -1 default are applied only when non-negative, so a negative or
      // absent value keeps the list's own setting.
      val = DmlUties.getAttrValueAsInt(anAttrs, "selindex", -1);
      if (val >= 0)
         al.setSelIndex(val);

      val = DmlUties.getAttrValueAsColor(anAttrs, "selcolor", -1);
      if (val >= 0)
         al.setSelColorIndex(val);

      val = DmlUties.getAttrValueAsInt(anAttrs, "firstindex", -1);
      if (val >= 0)
         al.setFirstIndex(val);

      val = DmlUties.getAttrValueAsHAlignment(anAttrs, "halign");
      if (val >= 0)
         al.setEntryHorAlignment(val);

      // ticker and selticker both give mode 3. An unknown viewmode name applies no mode and leaves
      // the current cut mode unchanged.
      s = DmlUties.getAttrValue(dmlParser, anAttrs, "viewmode");
      if ((s != null) && (s.length() > 0))
      {
         // cut modes: 0 = plain, 1 = cut left, 2 = cut right, 3 = ticker, 6 = roll ticker
         if (s.equalsIgnoreCase("cut"))
            al.setEntryCutMode(0);
         else if (s.equalsIgnoreCase("left"))
            al.setEntryCutMode(1);
         else if (s.equalsIgnoreCase("right"))
            al.setEntryCutMode(2);
         else if (s.equalsIgnoreCase("ticker"))
            al.setEntryCutMode(3);
         else if (s.equalsIgnoreCase("selticker"))
            al.setEntryCutMode(3);
         else if (s.equalsIgnoreCase("rollticker"))
         {
            al.setEntryCutMode(6);

            // read related attribute
            s = DmlUties.getAttrValue(dmlParser, anAttrs, "rolltext");
            if ((s != null) && (s.length() > 0))
               al.setEntryRollText(s);
         }

         // handle cuttext attribute
         if ((al.getEntryCutMode() == 1) ||
             (al.getEntryCutMode() == 2))
         {
            // cuttext is read only when the list's current mode is cut left or cut right, for
            // example viewmode="right". If viewmode was unknown, this test uses whatever mode was
            // set before.
            s = DmlUties.getAttrValue(dmlParser, anAttrs, "cuttext");
            if ((s != null) && (s.length() > 0))
               al.setEntryCutText(s);
            // else -> keep the default
         }

         // handle the ticker related attributes of ActionList
         val = DmlUties.getAttrValueAsInt(anAttrs, "tickerdelay", -1);
         // The ticker settings are read only when a viewmode attribute is present, whatever its
         // value. Only positive numbers are applied, so tickerdelay="0" is ignored.
         if (val > 0)
            al.setEntryTickerDelay(val);
         val = DmlUties.getAttrValueAsInt(anAttrs, "tickerstepsize", -1);
         if (val > 0)
            al.setEntryTickerStepSize(val);
         val = DmlUties.getAttrValueAsInt(anAttrs, "tickerwait", -1);
         if (val > 0)
            al.setEntryTickerWait(val);
      }

      // handle leftmargin/rightmargin
      val = DmlUties.getAttrValueAsInt(anAttrs, "leftmargin", Integer.MIN_VALUE);
      // Integer.MIN_VALUE marks an absent margin, so negative margins such as leftmargin="-3" are
      // accepted.
      if (val > Integer.MIN_VALUE)
         al.setEntryLeftMargin(val);
      val = DmlUties.getAttrValueAsInt(anAttrs, "rightmargin", Integer.MIN_VALUE);
      if (val > Integer.MIN_VALUE)
         al.setEntryRightMargin(val);

      // handle minwidth attribute:
      s = DmlUties.getAttrValue(dmlParser, anAttrs, "minwidth");
      if ((s != null) && (s.length() > 0))
      {
         // "act" is stored as Integer.MAX_VALUE. Any other text goes through Uties.parseInt, so
         // "80" gives 80, and a result of Integer.MIN_VALUE is dropped.
         if (s.equalsIgnoreCase("act"))
            val = Integer.MAX_VALUE;
         else
            val = Uties.parseInt(s, Integer.MIN_VALUE);

         if (val > Integer.MIN_VALUE)
            al.setEntryMinWidth(val);
      }

      // handle maxwidth attribute:
      s = DmlUties.getAttrValue(dmlParser, anAttrs, "maxwidth");
      if ((s != null) && (s.length() > 0))
      {
         // maxwidth follows the same rules as minwidth.
         if (s.equalsIgnoreCase("act"))
            val = Integer.MAX_VALUE;
         else
            val = Uties.parseInt(s, Integer.MIN_VALUE);

         if (val > Integer.MIN_VALUE)
            al.setEntryMaxWidth(val);
      }
   }

   //-------------------------------------------------------------------------------------
   @Override
   public Object startElement(Object anActionList, String aTag, AttributeList anAttrs) throws DmlException
   {
      if (aTag.equals("ListAction"))
      {
         // label must be present. An empty label is replaced by "?" instead of failing.
         String s = DmlUties.getAttrValue(dmlParser, anAttrs, "label");
         if (s == null)
            throw new DmlException("Attribute label for ListAction is missing!");
         else if (s.length() <= 0)
            s = "?";
            
         // The ListAction is created through the active consuming dialog's factory, so a dialog
         // must be set here. The wrapper, not the ListAction itself, is returned as the child
         // object.
         return new ActionContainerConsumingObject(
            dmlParser, dmlParser.getActConsumingDialog().getDtFactory().createListAction(s));
      }
      
      return null;
   }

   //-------------------------------------------------------------------------------------
   @Override
   public boolean endElement(Object anActionList, String aTag) throws DmlException
   {
      if (aTag.equals("ActionList"))
         return true;
      else
         return false;
   }

   //-------------------------------------------------------------------------------------
   @Override
   public void childConsumed(Object anActionList, Object aChildContext) throws DmlException
   {
      if (aChildContext instanceof ActionContainerConsumingObject)
      {
         // The cast to ListAction matches the wrappers built in startElement, which only ever hold
         // the result of createListAction.
         ListAction la = (ListAction)((ActionContainerConsumingObject)aChildContext).getActionParent();
         ((ActionList)anActionList).addListAction(la);
      }
   }
}
