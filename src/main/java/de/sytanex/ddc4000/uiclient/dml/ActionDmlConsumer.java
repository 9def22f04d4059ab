/*
 * Fills action objects from DML markup. init reads the attributes of an action element into an
 * action object that already exists, and it throws DmlException when a required attribute is
 * missing or has a bad value. While the object being filled is an IfAction, startElement creates a
 * new empty action through the active dialog's DtFactory for each nested action tag, and
 * childConsumed attaches the finished Action children to the IfAction, so If elements can nest
 * inside each other. An Else element switches which part of the IfAction is filled. Param elements
 * inside an OpenPopDialog add named parameters.
 */
package de.sytanex.ddc4000.uiclient.dml;

import de.sytanex.ddc4000.uiclient.dml.sax.AttributeList;
import de.sytanex.ddc4000.uiclient.dt.action.Action;
import de.sytanex.ddc4000.uiclient.dt.action.ClosePopDialogAction;
import de.sytanex.ddc4000.uiclient.dt.action.IfAction;
import de.sytanex.ddc4000.uiclient.dt.action.LoadResourceAction;
import de.sytanex.ddc4000.uiclient.dt.action.OpenPopDialogAction;
import de.sytanex.ddc4000.uiclient.dt.action.SendAction;
import de.sytanex.ddc4000.uiclient.dt.action.VarSetAction;
import de.sytanex.ddc4000.uiclient.dt.variable.EditAction;

/**
 * DmlConsumer for actions.
 * This class is not only used for the top-level actions, but also for child actions
 * of IfActions.
 */
//////////////////////////////////////////////////////////////////////////////////////////
final class ActionDmlConsumer extends DmlConsumer
{
   //-------------------------------------------------------------------------------------
   public ActionDmlConsumer(DmlParser aDmlParser)
   {
      super(aDmlParser);
   }

   //-------------------------------------------------------------------------------------
   @Override
   public void init(Object anAction, String aTag, AttributeList anAttrs) throws DmlException
   {
      // Set, Add and Not share a required non-empty var and an optional value. An empty value
      // attribute counts as absent, so the action's current value stays as it was.
      if (aTag.equals("Set") || aTag.equals("Add") || aTag.equals("Not"))
      {
         String s = DmlUties.getAttrValue(dmlParser, anAttrs, "var");
         if ((s!=null) && (s.length() > 0))
            ((Action)anAction).setVarName(s);
         else
            throw new DmlException("Attribute var is missing for: " + aTag);

         s = DmlUties.getAttrValue(dmlParser, anAttrs, "value");
         if ((s!=null) && (s.length() > 0))
            ((Action)anAction).setValue(s);

         // Only Set reads expr, and for Set the object is cast to VarSetAction. Only null is
         // rejected here, so an empty expr is still passed on.
         if (aTag.equals("Set"))
         {
            s = DmlUties.getAttrValue(dmlParser, anAttrs, "expr");
            if (s != null)
               ((VarSetAction)anAction).setExpression(s);
         }
      }
      else if (aTag.equals("Send"))
      {
         String s = DmlUties.getAttrValue(dmlParser, anAttrs, "value");
         if ((s!=null) && (s.length() > 0))
            ((Action)anAction).setValue(s);

         // A missing or empty type keeps the SendAction's current action type. "exit" maps to 0
         // and "continue" to 1. Any other text throws, including "Exit" with a capital, because
         // the match is case-sensitive.
         s = DmlUties.getAttrValue(dmlParser, anAttrs, "type");
         if ((s!=null) && (s.length() > 0))
         {
            int at = -1;

            if (s.equals("exit"))
               at = 0;
            else if (s.equals("continue"))
               at = 1;

            if (at >= 0)
               ((SendAction)anAction).setActionType(at);
            else
               throw new DmlException("Bad value for type of SendAction: " + s);
         }
      }
      else if (aTag.equals("LoadResource"))
      {
         String s = DmlUties.getAttrValue(dmlParser, anAttrs, "oid");
         if ((s != null) && (s.length() > 0))
         {
            String name = s;
            
            // Both oid and savefilename are required. The object id is stored only after
            // savefilename has been confirmed, so a failing element never gets an object id set.
            s = DmlUties.getAttrValue(dmlParser, anAttrs, "savefilename");
            if ((s != null) && (s.length() > 0))
               ((LoadResourceAction)anAction).setObjectId(name);
            else
               throw new DmlException("No savefilename attribute found for: " + aTag);
            ((LoadResourceAction)anAction).setSaveFilename(s);
         }
         else
            throw new DmlException("No oid attribute found for: " + aTag);
      }
      else if (aTag.equals("If"))
      {
         String s = DmlUties.getAttrValue(dmlParser, anAttrs, "expr");

         // A present expr, even an empty one, selects the expression form, and var, op and value
         // are then not read at all. Without expr, all three are required, although value may be
         // an empty string.
         if (s != null)
            ((IfAction)anAction).setCompareExpression(s);
         else
         {
            s = DmlUties.getAttrValue(dmlParser, anAttrs, "var");
            if ((s!=null) && (s.length() > 0))
               ((Action)anAction).setVarName(s);
            else
               throw new DmlException("Attribute var is missing for: " + aTag);

            s = DmlUties.getAttrValue(dmlParser, anAttrs, "op");
            if ((s != null) && (s.length() > 0))
               ((IfAction)anAction).setCompareType(s);
            else
               throw new DmlException("Attribute operator is missing for: " + aTag);

            s = DmlUties.getAttrValue(dmlParser, anAttrs, "value");
            if (s!=null)
               ((Action)anAction).setValue(s);
            else
               throw new DmlException("Attribute value is missing for: " + aTag);
         }
      }
      else if (aTag.equals("OpenPopDialog"))
      {
         String s = DmlUties.getAttrValue(dmlParser, anAttrs, "src");
         if ((s!=null) && (s.length() > 0))
            ((OpenPopDialogAction)anAction).setPopDialogName(s);
         else
            throw new DmlException("Attribute src is missing for: " + aTag);
      }
      else if (aTag.equals("ClosePopDialog"))
      {
         String s = DmlUties.getAttrValue(dmlParser, anAttrs, "type");
         if ((s!=null) && (s.length() > 0))
         {
            // The type is matched ignoring case. Any value other than resume or abort is silently
            // ignored, just like an absent type, and leaves the flag unchanged.
            if (s.equalsIgnoreCase("resume"))
               ((ClosePopDialogAction)anAction).setResumeActions(true);
            else if (s.equalsIgnoreCase("abort"))
               ((ClosePopDialogAction)anAction).setResumeActions(false);
         }
      }
      else if (aTag.equals("EditCmd"))
      {
         String s = DmlUties.getAttrValue(dmlParser, anAttrs, "type");
         if ((s != null) && (s.length() > 0))
         {
            ((EditAction)anAction).setCommandType(s);
            
            // The command type is stored before this check. A key command must also carry a
            // non-empty char, or parsing fails.
            if (s.equals("key"))
            {
               String cc = DmlUties.getAttrValue(dmlParser, anAttrs, "char");
               if ((cc != null) && (cc.length() > 0))
                  ((EditAction)anAction).setCommandChar(cc);
               else
                  throw new DmlException("No char attribute found for: " + aTag);
            }
         }
         else
            throw new DmlException("No type attribute found for: " + aTag);
      }
      else if (aTag.equals("Exit") || aTag.equals("Login"))
      {
         // Nothing to do for this tags
      }
      else
         throw new DmlException("Unknown Action-Type: " + aTag);
   }

   //-------------------------------------------------------------------------------------
   @Override
   public Object startElement(Object anAction, String aTag, AttributeList anAttrs) throws DmlException
   {
      // Inside an IfAction, Else only calls setActiveAddPart(false) and returns null. Any other
      // nested tag must name a known action, which is created through the active consuming
      // dialog's factory and returned. An unknown tag throws DmlException, and an active consuming
      // dialog must be set.
      if ((anAction instanceof IfAction) && aTag.equals("Else"))
         ((IfAction)anAction).setActiveAddPart(false);
      else if (anAction instanceof IfAction)
      {
         //create the Action
         if (aTag.equals("Set"))
            return dmlParser.getActConsumingDialog().getDtFactory().createVarSetAction();
         else if (aTag.equals("Add"))
            return dmlParser.getActConsumingDialog().getDtFactory().createVarAddAction();
         else if (aTag.equals("Not"))
            return dmlParser.getActConsumingDialog().getDtFactory().createVarNotAction();
         else if (aTag.equals("Send"))
            return dmlParser.getActConsumingDialog().getDtFactory().createSendAction();
         else if (aTag.equals("LoadResource"))
            return dmlParser.getActConsumingDialog().getDtFactory().createLoadResourceAction();
         else if (aTag.equals("OpenPopDialog"))
            return dmlParser.getActConsumingDialog().getDtFactory().createOpenPopDialogAction();
         else if (aTag.equals("ClosePopDialog"))
            return dmlParser.getActConsumingDialog().getDtFactory().createClosePopDialogAction();
         else if (aTag.equals("If"))
            return dmlParser.getActConsumingDialog().getDtFactory().createIfAction();
         else if (aTag.equals("EditCmd"))
            return dmlParser.getActConsumingDialog().getDtFactory().createEditAction();
         else if (aTag.equals("ShowPopup"))
            return dmlParser.getActConsumingDialog().getDtFactory().createShowPopupAction();
         else if (aTag.equals("DoPopup"))
            return dmlParser.getActConsumingDialog().getDtFactory().createDoPopupAction();
         else if (aTag.equals("Exit"))
            return dmlParser.getActConsumingDialog().getDtFactory().createExitAction();
         else if (aTag.equals("Login"))
            return dmlParser.getActConsumingDialog().getDtFactory().createLoginAction();

         else
            throw new DmlException("Unknown Action: " + aTag);
      }
      else if ((anAction instanceof OpenPopDialogAction) && aTag.equals("Param"))
      {
         // parse parameters
         String name = DmlUties.getAttrValue(dmlParser, anAttrs, "name");
         // Param is only recognized inside an OpenPopDialogAction. name must be non-empty, while
         // value only has to be present, so value="" adds a parameter with an empty value.
         if ((name!=null) && (name.length() > 0))
         {
            String value = DmlUties.getAttrValue(dmlParser, anAttrs, "value");
            if (value != null)
               ((OpenPopDialogAction)anAction).addParameter(name, value);
            else
               throw new DmlException("Attribute value is missing for: " + aTag);
         }
         else
            throw new DmlException("Attribute name is missing for: " + aTag);
      }

      // Reached for Else, for Param, and for any tag nested in an action other than an If or
      // OpenPopDialog action; such tags are ignored without error.
      return null;
   }

   //-------------------------------------------------------------------------------------
   @Override
   public boolean endElement(Object anAction, String aTag) throws DmlException
   {
      // Returns true for the closing tag of every action element, including a nested If. Else and
      // Param return false.
      if (aTag.equals("Set") || aTag.equals("Add") || aTag.equals("Not") || aTag.equals("Send") ||
          aTag.equals("LoadResource") || aTag.equals("OpenPopDialog") || aTag.equals("ClosePopDialog") ||
          aTag.equals("EditCmd") || aTag.equals("ShowPopup") || aTag.equals("DoPopup") ||
          aTag.equals("If") || aTag.equals("Exit") || aTag.equals("Login"))
      {
         return true;
      }
      else
         return false;
   }

   //-------------------------------------------------------------------------------------
   @Override
   public void setValue(Object anAction, String aData) throws DmlException
   {
      // Character data is dropped for IfAction and OpenPopDialogAction. For every other action it
      // is passed to setValue, so element text can supply a value in addition to the value
      // attribute.
      if ((anAction instanceof IfAction) || (anAction instanceof OpenPopDialogAction))
         return;
      else
         ((Action)anAction).setValue(aData);
   }

   //-------------------------------------------------------------------------------------
   @Override
   public void childConsumed(Object anAction, Object aChildContext) throws DmlException
   {
      // Only Action children are attached, in the order they are consumed. Any other child, or a
      // child of an action that is not an If, is ignored.
      if ((anAction instanceof IfAction) && (aChildContext instanceof Action))
         ((IfAction)anAction).addAction((Action)aChildContext);
   }
}
