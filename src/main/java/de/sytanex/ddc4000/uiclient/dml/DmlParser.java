/*
 * Turns a DML message into client objects by driving a SAX-style parser and routing every element
 * event through a stack of objects under construction. A start tag that arrives while the stack is
 * empty is a root tag and is handled here: dialogs, Init, ChannelData, and error and control
 * messages. Every nested tag goes to the DmlConsumer registered for the exact class of the object
 * on top of the stack, and that consumer may return a child object to push. When a consumer
 * reports that its element has closed, the object is popped and handed to the parent's consumer
 * through childConsumed, or becomes the result of parse when no parent remains. Text is buffered
 * and flushed to the top object before each start or end tag, and consumers call back into this
 * parser for the browser, the center, the reusable consuming objects and the dialog being built.
 */
package de.sytanex.ddc4000.uiclient.dml;

import de.sytanex.ddc4000.uiclient.browser.Browser;
import de.sytanex.ddc4000.uiclient.dml.sax.AttributeList;
import de.sytanex.ddc4000.uiclient.dml.sax.DocumentHandler;
import de.sytanex.ddc4000.uiclient.dml.sax.ErrorHandler;
import de.sytanex.ddc4000.uiclient.dml.sax.InputSource;
import de.sytanex.ddc4000.uiclient.dml.sax.Locator;
import de.sytanex.ddc4000.uiclient.dml.sax.Parser;
import de.sytanex.ddc4000.uiclient.dml.sax.SAXException;
import de.sytanex.ddc4000.uiclient.dml.sax.SAXParseException;
import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.Container;
import de.sytanex.ddc4000.uiclient.dt.ContainerGroup;
import de.sytanex.ddc4000.uiclient.dt.Dialog;
import de.sytanex.ddc4000.uiclient.dt.DialogDef;
import de.sytanex.ddc4000.uiclient.dt.GroupContainer;
import de.sytanex.ddc4000.uiclient.dt.PopDialog;
import de.sytanex.ddc4000.uiclient.dt.action.ActionList;
import de.sytanex.ddc4000.uiclient.dt.action.ClosePopDialogAction;
import de.sytanex.ddc4000.uiclient.dt.action.ExitAction;
import de.sytanex.ddc4000.uiclient.dt.action.IfAction;
import de.sytanex.ddc4000.uiclient.dt.action.LoadResourceAction;
import de.sytanex.ddc4000.uiclient.dt.action.LoginAction;
import de.sytanex.ddc4000.uiclient.dt.action.OpenPopDialogAction;
import de.sytanex.ddc4000.uiclient.dt.action.SendAction;
import de.sytanex.ddc4000.uiclient.dt.action.VarAddAction;
import de.sytanex.ddc4000.uiclient.dt.action.VarNotAction;
import de.sytanex.ddc4000.uiclient.dt.action.VarSetAction;
import de.sytanex.ddc4000.uiclient.dt.enumeration.EnumDef;
import de.sytanex.ddc4000.uiclient.dt.enumeration.EnumVariable;
import de.sytanex.ddc4000.uiclient.dt.graph.CalendarAxis;
import de.sytanex.ddc4000.uiclient.dt.graph.NumberAxis;
import de.sytanex.ddc4000.uiclient.dt.graph.PointPolyline;
import de.sytanex.ddc4000.uiclient.dt.image.CharPixmap;
import de.sytanex.ddc4000.uiclient.dt.image.GroupImage;
import de.sytanex.ddc4000.uiclient.dt.image.Image;
import de.sytanex.ddc4000.uiclient.dt.image.ImageGroup;
import de.sytanex.ddc4000.uiclient.dt.popup.Popup;
import de.sytanex.ddc4000.uiclient.dt.popup.PopupAction;
import de.sytanex.ddc4000.uiclient.dt.popup.PopupLayout;
import de.sytanex.ddc4000.uiclient.dt.station.StationBar;
import de.sytanex.ddc4000.uiclient.dt.station.StationGroupImage;
import de.sytanex.ddc4000.uiclient.dt.station.StationInfoButton;
import de.sytanex.ddc4000.uiclient.dt.text.Label;
import de.sytanex.ddc4000.uiclient.dt.text.TerminalPanel;
import de.sytanex.ddc4000.uiclient.dt.text.Text;
import de.sytanex.ddc4000.uiclient.dt.variable.CalendarVariable;
import de.sytanex.ddc4000.uiclient.dt.variable.CounterVariable;
import de.sytanex.ddc4000.uiclient.dt.variable.DateVariable;
import de.sytanex.ddc4000.uiclient.dt.variable.EditAction;
import de.sytanex.ddc4000.uiclient.dt.variable.EditField;
import de.sytanex.ddc4000.uiclient.dt.variable.ExpressionVariable;
import de.sytanex.ddc4000.uiclient.dt.variable.IPVariable;
import de.sytanex.ddc4000.uiclient.dt.variable.IndirectVariable;
import de.sytanex.ddc4000.uiclient.dt.variable.IntegerVariable;
import de.sytanex.ddc4000.uiclient.dt.variable.LogicVariable;
import de.sytanex.ddc4000.uiclient.dt.variable.NumberVariable;
import de.sytanex.ddc4000.uiclient.dt.variable.PasswordVariable;
import de.sytanex.ddc4000.uiclient.dt.variable.TextVariable;
import de.sytanex.ddc4000.uiclient.dt.variable.TimeVariable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/** Main parser-class for DML */
public final class DmlParser implements DocumentHandler, ErrorHandler {

// The XML-Parser    
private Parser parser;
/**
 * Result of the current parse: the object popped when the root element closes. It is reset to null
 * at the start of every parse, so a message containing only control or unknown tags yields null.
 */
private Object actContext;
/**
 * Collects character data for the top object between tags. SAX may deliver one text run in several
 * pieces, so the pieces are appended here and only flushed at the next start or end tag.
 */
private StringBuffer valueBuffer;
/**
 * Number of Init messages seen by this parser; from the second one on, a new center is requested
 * before the init data is read.
 */
private int initCount;
private Browser browser;
/**
 * When set, dialogs and variables go to this center instead of the browser's, and the check for a
 * completed Init is skipped.
 */
private Center subCenter;
/**
 * Dialog being filled by the current Dialog or PopDialog message, which consumers reach through
 * getActConsumingDialog; every other root tag clears it.
 */
private Dialog actConsumingDialog;

/**
 * Builds a parser that works on the browser's own center.
 */
public DmlParser(Browser aBrowser) {
    this(aBrowser,null);
}

public DmlParser(Browser aBrowser, Center aSubCenter) {
    
    this.browser = aBrowser;
    this.subCenter = aSubCenter;
    
    this.initCount = 0;
    this.actConsumingDialog = null;
    
    valueBuffer = new StringBuffer(1024);
    
    // One reusable instance per non-visual message kind. Each root tag re-initializes its instance
    // before pushing it, so values from an earlier message are not carried into the next one.
    channelDataCO = new ChannelDataConsumingObject();
    dwErrorCO = new DwErrorConsumingObject();
    enumDefsCO = new EnumDefsConsumingObject(this);
    imageDefsCO = new ImageDefsConsumingObject(this);
    initDataCO = new InitDataConsumingObject();
    messageBoxCO = new MessageBoxConsumingObject();
    pointListCO = new PointListConsumingObject();
    popupDefsCO = new PopupDefsConsumingObject(this);

    // The consumers are created once and shared by every parse run on this instance.
    initConsumerTable();

    // This object receives both the document and the error callbacks, so the SAX parser drives all
    // of the stack handling below.
    parser = new Parser();
    parser.setDocumentHandler(this);
    parser.setErrorHandler(this);

}

/**
 * Parses one complete message and returns the root object built from it. The method is not
 * reentrant, because the stack, the text buffer and the result are instance fields.
 */
public Object parse(byte [] source) 
    throws DmlException 
    {
    boolean success = false;
    actContext = null;
    
    if (parser == null) {
        throw new DmlException( "DmlParser was not initialized!");
    } 
    
    try {
        InputSource is = new InputSource(new ByteArrayInputStream(source));
        // Tells the parser to decode the bytes as UTF-8.
        is.setEncoding("UTF8");
        parser.parse(is);
        success = true;
        // Reached only when the document ended normally; actContext was set by endElement when the
        // root element closed.
        return(actContext);
    } catch (ConnectionDeniedException cde) {
        // Connection-denied and close messages are caught ahead of the generic handlers, so they
        // reach the caller as their own types and can be told apart from parse failures.
        throw cde;
    } catch (CloseException ce) {
        throw ce;
    } catch(IOException ioe) {
        throw new DmlException(ioe);
    } catch (SAXParseException saxpe) {
    	// Malformed XML is logged and shown to the user with its line number before being wrapped.
    	String errln = "XML-Parser Error in Line: "+saxpe.getLineNumber();
    	System.out.println(errln);
    	browser.showError(errln);
    	throw new DmlException(saxpe);
    } catch (DmlException dmle) {
    	throw dmle;
    } catch (SAXException saxe) {
        throw new DmlException(saxe);
    } catch (Exception exc) {
        // The raw message is echoed using the platform default charset, which may differ from the
        // UTF-8 used for parsing.
        System.out.println("UNKNOWN ERROR parsing:\n"+(new String(source))+"\n");
        throw new DmlException(exc.getMessage());
    } finally {
        // An aborted parse leaves entries on the stack for elements that never closed. Clearing
        // them keeps the next parse from routing its tags to stale consumers.
        if (!success) {
            resetDmlObjectStack();
            valueBuffer.setLength(0);
        }
    }
} 


/**
 * Rejects a message that needs a completed Init unless this parser serves a sub-center.
 */
private void checkInitialized(String aTag) 
throws DmlException
{
    if (!initDataCO.initWasOk && subCenter==null) {
        throw new DmlException(aTag+": Es wurde noch keine g\u00fcltige INIT-Struktur empfangen!");
    }
}

/**
 * The quiet flag travels inside the exception, so the handlers below suppress the user-visible
 * error; ChannelData uses this form.
 */
private void checkInitialized(String aTag, boolean aQuiet) 
    throws DmlException
    {
        if (!initDataCO.initWasOk && subCenter==null) {
            throw new DmlException(aTag+"("+aQuiet+"): Es wurde noch keine g\u00fcltige INIT-Struktur empfangen!",aQuiet);
        }
    }



Browser getBrowser() {
    return(this.browser);
}


/**
 * A sub-center takes precedence. Otherwise the browser is asked each time, because
 * browser.newCenter() can replace its center between messages.
 */
Center getCenter() {
	if (subCenter != null) {
		return subCenter;
	}
	return(this.browser.getCenter());
}


/**
 * Consumers of nested tags use this to attach what they build to the dialog opened by the current
 * root tag.
 */
Dialog getActConsumingDialog() {
    return(this.actConsumingDialog);
}

void setActConsumingDialog(Dialog aDialog) {
    this.actConsumingDialog = aDialog;
}


//**********************************************************************

private ChannelDataConsumingObject channelDataCO;
/**
 * Shared holders for the non-visual root messages; consumers reach them through the getters below.
 */
private DwErrorConsumingObject dwErrorCO;
private EnumDefsConsumingObject enumDefsCO;
private ImageDefsConsumingObject imageDefsCO;
private InitDataConsumingObject initDataCO;
private MessageBoxConsumingObject messageBoxCO;
private PointListConsumingObject pointListCO;
private PopupDefsConsumingObject popupDefsCO;


ChannelDataConsumingObject getChannelData() {
    return(channelDataCO);
}


DwErrorConsumingObject getDwErrorCO() {
    return(dwErrorCO);
}

EnumDefsConsumingObject getEnumDefsCO() {
    return(enumDefsCO);
}

ImageDefsConsumingObject getImageDefsCO() {
    return(imageDefsCO);
}

InitDataConsumingObject getInitDataCO() {
    return(initDataCO);
}

MessageBoxConsumingObject getMessageBoxCO() {
    return(messageBoxCO);
}

PointListConsumingObject getPointListCO() {
    return(pointListCO);
}

PopupDefsConsumingObject getPopupDefsCO() {
    return(popupDefsCO);
}

//**********************************************************************

private Vector dmlObjects = new Vector(1024);
/**
 * Cached top of the dmlObjects stack and the consumer found for its class. A null consumer means
 * no element is open, so the next start tag is treated as a root tag.
 */
private Object actDmlObject;
private DmlConsumer actDmlConsumer;


/**
 * Pushes the object for a newly opened element and lets its consumer read the attributes. If init
 * fails, the error is shown unless it is quiet, and the entry is replaced by the tag name itself.
 * The element's subtree is then absorbed by the String consumer, and the parent never receives a
 * half-initialized child.
 */
private void pushDmlObject(Object aDmlObject,String tag,AttributeList attrs) 
throws SAXException 
{
    this.dmlObjects.addElement(aDmlObject);
    
    this.actDmlObject = aDmlObject;
    this.actDmlConsumer = findConsumer(this.actDmlObject);
    if (actDmlConsumer == null) {
        popDmlObject();
        throw new DmlException("no consumer for: "+tag);
    }
    try {
        this.actDmlConsumer.init(this.actDmlObject,tag,attrs);
    } catch (Exception dmle2) {
        if (dmle2 instanceof DmlException) {
            if (((DmlException)dmle2).quiet) {
                // silent error
            } else {
                browser.showError("Error in DML-init of tag <"+tag+"> --> "+
                                  dmle2.getMessage());
            }
        } else {
            browser.showError("Error in DML-init of tag <"+tag+"> --> "+
                              dmle2.getMessage());
        }
        replaceLastObject(tag);
    }
    
}

/**
 * Overwrites the top entry without changing the stack depth, so the later end tag still pairs with
 * this entry.
 */
private void replaceLastObject(Object aDmlObject) 
{
    // With an empty stack there is nothing to replace; only the cached object is cleared.
    if (dmlObjects.size()<=0) {
        this.actDmlObject = null;
        return;
    }
    this.dmlObjects.removeElementAt(dmlObjects.size()-1);
    this.dmlObjects.addElement(aDmlObject);
    this.actDmlObject = aDmlObject;
    this.actDmlConsumer = findConsumer(this.actDmlObject);

}

/**
 * Removes and returns the top object, then re-derives the cached object and consumer from the new
 * top. When the stack empties, both become null, which signals that the root element has closed.
 */
private Object popDmlObject() 
{
    Object oldobj=null;
    
    if (dmlObjects.size()<=0) {
        this.actDmlObject = null;
        return(null);
    }
    oldobj = this.dmlObjects.elementAt(dmlObjects.size()-1);
    this.dmlObjects.removeElementAt(dmlObjects.size()-1);
    if (dmlObjects.size()>0) {
        this.actDmlObject = this.dmlObjects.elementAt(dmlObjects.size()-1);
        this.actDmlConsumer = findConsumer(this.actDmlObject);
    } else {
        this.actDmlObject = null;
        this.actDmlConsumer = null;
    }
    return(oldobj);
}


private void resetDmlObjectStack() 
{
    dmlObjects.removeAllElements();
    this.actDmlObject = null;
    this.actDmlConsumer = null;
}


//*************************************************************************


private Hashtable consumers = new Hashtable();


/**
 * Maps each concrete model class to its consumer. Lookup uses getClass(), so a subclass is not
 * matched by its parent's entry and needs its own key. Several classes share one consumer instance
 * where that consumer handles a whole family, such as all the action types.
 */
private void initConsumerTable() {
    consumers.put(ChannelDataConsumingObject.class, new ChannelDataDmlConsumer(this));    

    DialogDmlConsumer ddc = new DialogDmlConsumer(this);
    consumers.put(Dialog.class, ddc);
    consumers.put(PopDialog.class, ddc);
    consumers.put(DialogDef.class, ddc);
    
    ContainerDmlConsumer cdc = new ContainerDmlConsumer(this);
    consumers.put(Container.class, cdc);
    consumers.put(GroupContainer.class, cdc);
    consumers.put(ContainerGroup.class, new ContainerGroupDmlConsumer(this));
    consumers.put(Text.class, new TextDmlConsumer(this));
    consumers.put(Label.class, new LabelDmlConsumer(this));
    consumers.put(Image.class, new ImageDmlConsumer(this));
    consumers.put(ImageGroup.class, new ImageGroupDmlConsumer(this));
    consumers.put(GroupImage.class, new GroupImageDmlConsumer(this));
    consumers.put(EditField.class, new EditFieldDmlConsumer(this));
    consumers.put(ActionContainerConsumingObject.class, new ActionContainerDmlConsumer(this));
    
    ActionDmlConsumer adc = new ActionDmlConsumer(this);
    consumers.put(VarSetAction.class, adc);
    consumers.put(VarAddAction.class, adc);
    consumers.put(VarNotAction.class, adc);
    consumers.put(SendAction.class, adc);
    consumers.put(LoadResourceAction.class, adc);
    consumers.put(EditAction.class, adc);
    consumers.put(IfAction.class, adc);
    consumers.put(OpenPopDialogAction.class, adc);
    consumers.put(ClosePopDialogAction.class, adc);
    consumers.put(ExitAction.class, adc);
    consumers.put(LoginAction.class, adc);
    
    consumers.put(ActionList.class, new ActionListDmlConsumer(this));
    consumers.put(TextVariable.class, new VariableDmlConsumer.TextVariableDmlConsumer(this));
    consumers.put(NumberVariable.class, new VariableDmlConsumer.NumberVariableDmlConsumer(this));
    consumers.put(IntegerVariable.class, new VariableDmlConsumer.IntegerVariableDmlConsumer(this));
    consumers.put(CounterVariable.class, new VariableDmlConsumer.CounterVariableDmlConsumer(this));
    consumers.put(PasswordVariable.class, new VariableDmlConsumer.PasswordVariableDmlConsumer(this));
    consumers.put(IPVariable.class, new VariableDmlConsumer.IPVariableDmlConsumer(this));
    consumers.put(DateVariable.class, new VariableDmlConsumer.DateVariableDmlConsumer(this));
    consumers.put(TimeVariable.class, new VariableDmlConsumer.TimeVariableDmlConsumer(this));
    consumers.put(LogicVariable.class, new VariableDmlConsumer.LogicVariableDmlConsumer(this));
    consumers.put(ExpressionVariable.class, new VariableDmlConsumer.ExpressionVariableDmlConsumer(this));
    consumers.put(EnumVariable.class, new VariableDmlConsumer.EnumVariableDmlConsumer(this));
    consumers.put(IndirectVariable.class, new VariableDmlConsumer.IndirectVariableDmlConsumer(this));
    consumers.put(CalendarVariable.class, new VariableDmlConsumer.CalendarVariableDmlConsumer(this));
    consumers.put(StationInfoButton.class, new StationInfoButtonDmlConsumer(this));
    consumers.put(StationBar.class, new StationBarDmlConsumer(this));
    consumers.put(StationGroupImage.class, new StationGroupImageDmlConsumer(this));
    consumers.put(ImageDefsConsumingObject.class, new ImageDefsDmlConsumer(this));
    consumers.put(PopupDefsConsumingObject.class, new PopupDefsDmlConsumer(this));
    consumers.put(Popup.class, new PopupDefDmlConsumer(this));
    consumers.put(PopupAction.class, new PopupActionDmlConsumer(this));
    consumers.put(PopupLayout.class, new PopupLayoutDmlConsumer(this));
    consumers.put(EnumDefsConsumingObject.class, new EnumDefsDmlConsumer(this));
    consumers.put(EnumDef.class, new EnumDefDmlConsumer(this));
    consumers.put(CharPixmap.class, new CharPixmapDmlConsumer(this));
    consumers.put(TerminalPanel.class, new TerminalPanelDmlConsumer(this));
    consumers.put(DwErrorConsumingObject.class, new ErrorDmlConsumer(this));
    consumers.put(InitDataConsumingObject.class, new InitDmlConsumer(this));
    consumers.put(MessageBoxConsumingObject.class, new MessageBoxDmlConsumer(this));
    // Strings mark elements that are being skipped after an init or start error; see
    // pushDmlObject.
    consumers.put(java.lang.String.class, new StringDmlConsumer(this));
    
    AxisDmlConsumer axdc = new AxisDmlConsumer(this);
    consumers.put(NumberAxis.class, axdc);
    consumers.put(CalendarAxis.class, axdc);
    
    consumers.put(PointPolyline.class, new PointPolylineDmlConsumer(this));
    consumers.put(PointListConsumingObject.class, new PointListDmlConsumer(this));
    
    // Handles the browser's name properties, which are pushed for TextProperties; only an object
    // whose class is exactly Properties matches this key.
    consumers.put(Properties.class, new TextPropertiesDmlConsumer(this));

}


/**
 * Returns null for an unregistered class.
 */
private DmlConsumer findConsumer(Object anObject) 
{
    DmlConsumer dc;
    dc = (DmlConsumer)consumers.get(anObject.getClass());
    return(dc);
}


//*************************************************************************
// HANDLERS ***************************************************************
//*************************************************************************


@Override
public void startElement(String tag, AttributeList attrs) 
throws SAXException 
{
    // If an element is already open, the tag belongs to the top object's consumer; otherwise it is
    // a root tag and is dispatched by name below.
    Object obj;
    
    if (this.actDmlConsumer != null) {
        
        try {
            // Text that precedes a child tag is flushed first, so the parent sees its own value
            // before the child starts. Point lists get the raw text, while the others get it after
            // DmlUties.replaceTextProperty.
            if (valueBuffer.length()>0) {
                if (this.actDmlConsumer instanceof PointListDmlConsumer) {
                    this.actDmlConsumer.setValue(this.actDmlObject,valueBuffer.toString());
                } else {
                    this.actDmlConsumer.setValue(this.actDmlObject,DmlUties.replaceTextProperty(this,valueBuffer.toString()));
                }    
                valueBuffer = new StringBuffer(1024);
            }
        
            // A non-null return is a child with its own consumer and is pushed. A null return
            // means the consumer handles the tag inline, so nothing is pushed and the tag's end
            // also reaches that same consumer.
            obj = this.actDmlConsumer.startElement(this.actDmlObject,tag,attrs);
            if (obj != null) {
                pushDmlObject(obj,tag,attrs);
            }
        } catch (Exception dmle) {
            if (dmle instanceof DmlException) {
                if (((DmlException)dmle).quiet) {
                    // silent error
                } else {
                    dmle.printStackTrace();
                    browser.showError("Error in DML-start of tag <"+tag+"> --> "+dmle.getMessage());
                }
            } else {
                dmle.printStackTrace();
                browser.showError("Error in DML-start of tag <"+tag+"> --> "+dmle.getMessage());
            }
            // Pushing the tag name keeps the stack matched with the coming end tag and routes the
            // failed element's content to the String consumer.
            valueBuffer.setLength(0);
            pushDmlObject(tag,tag,attrs);
        } 
            
        
    } else if (tag.equals("Dialog") ||
             tag.equals("FreeDialog")) {
         
        checkInitialized(tag);
        // Dialog always uses 320 by 240. FreeDialog reads width and height, each defaulting to -1
        // when missing. A value outside 1 to the screen size, for example width 400 on a 320-wide
        // screen, is reported to the user.
        int dw = 320;
        int dh = 240;
        if (tag.equals("FreeDialog")) {
            dw = DmlUties.getAttrValueAsInt(attrs,"width",-1);
            dh = DmlUties.getAttrValueAsInt(attrs,"height",-1);
            if (dw<=0||dw>getCenter().screenWidth ||
                dh<=0||dh>getCenter().screenHeight ) {
                 browser.showError("Error in DML-start of tag <"+tag+"> --> width or height are invalid");   
            }
        }
            
        actConsumingDialog = getCenter().createDialog(dw, dh);
        pushDmlObject(actConsumingDialog,tag,attrs);

     } else if (tag.equals("PopDialog") ||
             tag.equals("FreePopDialog")) {
         
        checkInitialized(tag);
        // A position of -1 is passed for a plain PopDialog; only FreePopDialog supplies xpos and
        // ypos.
        int dx = -1;
        int dy = -1;
        int dw = 320;
        int dh = 240;
        if (tag.equals("FreePopDialog")) {
            dx = DmlUties.getAttrValueAsInt(attrs,"xpos",-1);
            dy = DmlUties.getAttrValueAsInt(attrs,"ypos",-1);
            dw = DmlUties.getAttrValueAsInt(attrs,"width",-1);
            dh = DmlUties.getAttrValueAsInt(attrs,"height",-1);
            if (dw<=0||dw>getCenter().screenWidth ||
                dh<=0||dh>getCenter().screenHeight ) {
                 browser.showError("Error in DML-start of tag <"+tag+"> --> width or height are invalid");   
            }
        }
        actConsumingDialog = getCenter().createPopDialog(false, dx, dy, dw, dh);
        pushDmlObject(actConsumingDialog,tag,attrs);
     
     } else if (tag.equals("Error")) {
         actConsumingDialog = null;
         // The shared error holder is re-initialized before each Error message is read into it.
         dwErrorCO.init();
         pushDmlObject(dwErrorCO,tag,attrs);
         
     } else if (tag.equals("ChannelData")) {
         actConsumingDialog = null;
         // The quiet check means channel data arriving before Init is dropped without a message to
         // the user.
         checkInitialized(tag,true);
         channelDataCO.reset();
         pushDmlObject(channelDataCO,tag,attrs);
         
     } else if (tag.equals("OpenPopDialog")) {
         actConsumingDialog = null;
         checkInitialized(tag);
         messageBoxCO.init(getCenter());
         pushDmlObject(messageBoxCO,tag,attrs);

     } else if (tag.equals("SessionInit")) {
         actConsumingDialog = null;
         // SessionInit pushes nothing, so its children and end tag are seen with no element open;
         // its end tag is in endElement's ignore list.
         String sid = DmlUties.getAttrValue(this, attrs, "sid");
         if (sid!=null && sid.length()>0) {
             TextVariable sidv = getCenter().variableHome.createTextVariable();
             sidv.setName("sessionId");
             sidv.setValue(sid);
             getCenter().variableHome.add(sidv);
         }
    
     } else if (tag.equals("Init")) {
         actConsumingDialog = null;
         // A repeated Init replaces the center before the new init data is parsed. The stack is
         // cleared so that Init always starts a fresh root.
         if (this.initCount>0) {
             browser.newCenter();
         }
         this.initCount++;    
         resetDmlObjectStack();
         initDataCO.init();
         pushDmlObject(initDataCO,tag,attrs);
        
     } else if (tag.equals("TextProperties")) {
         actConsumingDialog = null;
         pushDmlObject(browser.getNameProperties(),tag,attrs);
    
     } else if (tag.equals("PointList")) {
         actConsumingDialog = null;
         checkInitialized(tag);
         pointListCO.init(true);
         pushDmlObject(pointListCO,tag,attrs);
    
     } else if (tag.equals("PINGREPLY")) {
         // Acknowledged tag with no content: nothing is pushed, and its end tag is ignored.
         actConsumingDialog = null;
     
     } else if (tag.equals("ConnectionDenied")) {
         actConsumingDialog = null;
         String reason = DmlUties.getAttrValue(this,attrs,"reason");
         if (reason==null || reason.length()<=0) {
             reason = "unknown";
         }
         // Aborts the parse; parse passes this exception on to the caller and clears the stack.
         throw new ConnectionDeniedException(reason);

     } else if (tag.equals("Close")) {
         actConsumingDialog = null;
         String reason = DmlUties.getAttrValue(this,attrs,"reason");
         if (reason==null || reason.length()<=0) {
             reason = "unknown";
         }
         // Takes the same path as ConnectionDenied, with a different exception type for the
         // caller.
         throw new CloseException(reason);
    
     } else if (tag.equals("EXIT") ||
                tag.equals("CALIBRATE")) {
         actConsumingDialog = null;
     
     } else {
         actConsumingDialog = null;
         // An unknown root tag pushes nothing, so its children are also treated as root tags and
         // its end tag is logged as unknown.
         System.out.println("unknown tag: <"+tag+">");
     }
     
}


@Override
public void endElement(String name)
    throws SAXException 
    {
     Object obj;
     // Buffered text is flushed first. The consumer is then asked whether this end tag closes its
     // object; false means the tag was one the consumer handled inline, and the stack is left
     // alone.
     if (this.actDmlConsumer != null) {
         boolean inchildhandler=false;
         try {
             if (valueBuffer.length()>0) {
                 if (this.actDmlConsumer instanceof PointListDmlConsumer) {
                     this.actDmlConsumer.setValue(this.actDmlObject,valueBuffer.toString());
                 } else {
                    this.actDmlConsumer.setValue(this.actDmlObject,DmlUties.replaceTextProperty(this,valueBuffer.toString()));
                 }    
                 valueBuffer = new StringBuffer(1024);
             }
             if (this.actDmlConsumer.endElement(this.actDmlObject,name)) {
                 obj = popDmlObject();
                 // A String entry is a skipped element or a value placeholder, so the parent gets
                 // no childConsumed call for it.
                 if (obj instanceof java.lang.String) {
                     // Consumer is waiting for the value...
                 } else if (this.actDmlConsumer != null) {
                     inchildhandler=true;
                     // After the pop, the cached object and consumer belong to the parent, so the
                     // child is handed up exactly one level.
                     this.actDmlConsumer.childConsumed(this.actDmlObject,obj);
                 } else {
                     // end of toplevel
                     actContext = obj;
                 }    
             }
             
         } catch (Exception dmle) {   
             if (dmle instanceof DmlException) {
                 if (((DmlException)dmle).quiet) {
                     // silent error
                 } else {
                     dmle.printStackTrace();
                     browser.showError("Error in DML-end of tag <"+name+"> --> "+dmle.getMessage());
                 }
             } else {
                 dmle.printStackTrace();
                 browser.showError("Error in DML-end of tag <"+name+"> --> "+dmle.getMessage());
             }
             // If the failure came from the parent's childConsumed, the child was already popped,
             // and popping again would remove the parent. Otherwise the failed element's entry is
             // popped so the stack stays matched with the tags.
             valueBuffer.setLength(0);
             if (!inchildhandler) {
                 popDmlObject();
             }    
         }  
        
    
     } else if (name.equals("SessionInit") ||
             name.equals("PINGREPLY") ||
             name.equals("ConnectionDenied") ||
             name.equals("EXIT") ||
             name.equals("CALIBRATE")) {
         // ignore
         
         
         
     } else {
         // Root-level end tags of elements that push nothing: the names listed above are expected,
         // and anything else is only logged.
         System.out.println("unknown end-tag: <"+name+">");
     }
    }


@Override
public void characters(char buf[], int offset, int len)
    throws SAXException 
    {
        // Text outside any open element is only logged; it is not kept for the next element.
        if (this.actDmlConsumer != null) {
            valueBuffer.append(buf,offset,len);
        } else {
    	    System.out.println("Got XML-value <"+new String(buf,offset,len)+">for unknown tag");
        }
    }
    
/**
 * No-op. Positions, document bounds, ignorable whitespace and processing instructions are not used
 * by this parser.
 */
@Override
public void setDocumentLocator (Locator l) 
    {
    }
    

@Override
public void startDocument() 
    {
    }

    
@Override
public void endDocument() 
    {
    }

@Override
public void ignorableWhitespace(
    char buf[], 
    int offset, 
    int len)
    {
    }
    

@Override
public void processingInstruction(
     String target, 
     String data)
    {
    }

@Override
public void error(
     SAXParseException e)
     throws SAXParseException 
    {
        // A recoverable parse error is rethrown, so parse aborts exactly as on a fatal error and
        // clears the stack.
        throw e;
    }


@Override
public void warning (SAXParseException err) 
    throws SAXParseException 
    {
        // Warnings are only logged, and parsing continues.
        System.out.println("** Warning"
            + ", line " + err.getLineNumber()
            + ", uri " + err.getSystemId());
        System.out.println("   " + err.getMessage());
    }


@Override
public void fatalError (SAXParseException e) 
    throws SAXException 
    {
        // Propagates to parse, which reports the line number and wraps the error in a
        // DmlException.
        throw e;
    }

}
