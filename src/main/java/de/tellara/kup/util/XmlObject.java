/*
 * Base for model objects that write and read themselves as XML through StAX; subclasses supply the
 * tag name, attributes and children. writeXmlObject and readXmlObject keep a fixed order:
 * attributes while on the start tag, then children, then the end tag. The static readXmlList and
 * writeXmlList do the same for a wrapper element holding many entries built by a Factory. Each
 * reader starts on its own START_ELEMENT and leaves the reader on its matching END_ELEMENT, which
 * lets nested objects read one another. A null AddressModifier is replaced by AddressModifier.NOP
 * before any subclass hook sees it.
 */
package de.tellara.kup.util;

import java.util.List;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public abstract class XmlObject
{
  /* Overwrite me */
  protected void checkDisposed()
  {
  }
  

  public void writeXmlObject(XMLStreamWriter aWriter, ModelState aModelState, AddressModifier anAddressModifier) throws XMLStreamException, DisposedException
  {
    // checkDisposed runs before anything is written, so it can stop output completely.
    checkDisposed();
    String tn = getXmlTagName();
    // A null tag name makes the object write nothing at all, children included.
    if (tn == null) return;
    if (anAddressModifier == null) anAddressModifier = AddressModifier.NOP;

    if (hasXmlChildren() == true)
    {
      aWriter.writeStartElement(tn);
      // Attributes must follow the start tag directly, because StAX only accepts attributes before
      // any content, so they are written before the children.
      writeXmlAttributes(aWriter, aModelState, anAddressModifier);
      writeXmlChildren(aWriter, aModelState, anAddressModifier);
      aWriter.writeEndElement();
    }
    else
    {
      // With no children an empty element is written, and the attributes that follow still attach
      // to it.
      aWriter.writeEmptyElement(tn);
      writeXmlAttributes(aWriter, aModelState, anAddressModifier);
    }
  }
  
  
  /* Overwrite me! Returns the tag name of this object; null means the object has no own tag. */
  protected abstract String getXmlTagName();
  
  
  /* Overwrite me! */
  protected abstract void readXmlAttributes(XMLStreamReader aReader, ModelState aModelState, AddressModifier anAddressModifier) throws XMLStreamException;

    
  /* Overwrite me! */
  protected abstract boolean readXmlChild(String aTagName, XMLStreamReader aReader, ModelState aModelState, AddressModifier anAddressModifier) throws XMLStreamException;
  

  /**
   * Needs the reader on this object's start tag and returns with it on the matching end tag.
   * Unknown children are skipped and recorded as warnings instead of failing.
   */
  protected void readXmlObject(XMLStreamReader aReader, ModelState aModelState, AddressModifier anAddressModifier) throws XMLStreamException
  {
    if (aReader.getEventType() != XMLStreamConstants.START_ELEMENT)
    {
      throw new XMLStreamException("XML Start-Tag expected");
    }
    String tagname;
    String tn = getXmlTagName();
    // With a null tag name the name check is skipped, and the object accepts whatever element the
    // reader is on.
    if ((tn != null)  &&  !tn.equals(aReader.getLocalName()))
    {
      throw new XMLStreamException(String.format("Tag <%s> expected. Found: <%s>", tn, aReader.getLocalName()));
    }
    if (anAddressModifier == null) anAddressModifier = AddressModifier.NOP;
    int evtype;
    
    /* Read Attributes */
    readXmlAttributes(aReader, aModelState, anAddressModifier);

    /* Read children */
    while (true)
    {
      // Events other than start and end tags are ignored by the continue further down.
      evtype = XmlUtils.skipToNextTag(aReader);
      if (evtype == XMLStreamConstants.START_ELEMENT)
      {
        tagname = aReader.getLocalName();
        // readXmlChild returns false for tags it does not handle. When it returns true, it must
        // leave the reader on that child's end tag.
        if (!readXmlChild(tagname, aReader, aModelState, anAddressModifier))
        {
          if (aModelState != null)
          {
            aModelState.addWarning(this, String.format("Undefined tag: <%s> found -> skipping", tagname));
          }
          else
          {
            Logger.info("Undefined tag: <%s> found -> skipping", tagname);
          }
          XmlUtils.skipChilds(aReader);
        }
        // After each child the reader must be on an end tag with the child's name. Anything else
        // means the child consumed too little or too much, so reading stops with an error.
        if (aReader.getEventType() == XMLStreamConstants.END_ELEMENT)
        {
          if (aReader.getLocalName().equals(tagname)) continue;
        }
        throw new XMLStreamException("Xml sub-structure error");
      }
      else
      {
        if (evtype != XMLStreamConstants.END_ELEMENT)
        {
          continue;
        }
        // An end tag here closes this object; with a null tag name, any end tag does. The reader
        // is left on it for the caller.
        if ((tn != null)  &&  !tn.equals(aReader.getLocalName()))
        {
          throw new XMLStreamException("Xml structure end error");
        }
        return;
      }
    }
  }

  
  /* Overwrite me! */
  protected abstract void writeXmlAttributes(XMLStreamWriter aWriter, ModelState aModelState, AddressModifier anAddressModifier) throws XMLStreamException;
  
  
  /* Overwrite me! */
  protected abstract boolean hasXmlChildren();
  
  
  /* Overwrite me! */
  protected abstract void writeXmlChildren(XMLStreamWriter aWriter, ModelState aModelState, AddressModifier anAddressModifier) throws XMLStreamException;
  
  
  protected XmlObject()
  {
  }

  
  /**
   * Reads a wrapper element named aListTagName and appends one factory-built entry per child named
   * anEntryTagName, in document order; other children are skipped. A null factory or list returns
   * at once without moving the reader.
   */
  public static <E extends XmlObject> void readXmlList(XMLStreamReader aReader, String aListTagName, String anEntryTagName, Factory<E> aFactory, List<E> aList, ModelState aModelState, AddressModifier anAddressModifier) throws XMLStreamException, IllegalArgumentException
  {
    if ((aFactory == null)  ||  (aList == null))
    {
      return;
    }
    if (aReader.getEventType() != XMLStreamConstants.START_ELEMENT)
    {
      throw new XMLStreamException("XML Start-Tag expected");
    }
    else
    {
      if (!aListTagName.equals(aReader.getLocalName()))
      {
        throw new XMLStreamException(String.format("Tag <%s> expected. Found: <%s>", aListTagName, aReader.getLocalName()));
      }
      else
      {
        if (anAddressModifier == null) anAddressModifier = AddressModifier.NOP;
        int evtype;
        
        // Read children
        while (true)
        {
          evtype = XmlUtils.skipToNextTag(aReader);
          if (evtype == XMLStreamConstants.START_ELEMENT)
          {
            if (anEntryTagName.equals(aReader.getLocalName()))
            {
              // The factory gets the reader on the entry's start tag and must leave it on that
              // entry's end tag.
              aList.add(aFactory.createXmlObject(aReader, aModelState, anAddressModifier));
            }
            else
            {
              XmlUtils.skipChilds(aReader);
            }
            // Only the event type is checked after each child, not the end tag's name as in
            // readXmlObject.
            if (aReader.getEventType() != XMLStreamConstants.END_ELEMENT)
            {
              throw new XMLStreamException("Xml sub-structure error");
            }
          }
          else
          {
            if (evtype != XMLStreamConstants.END_ELEMENT)
            {
              continue;
            }
            if (!aListTagName.equals(aReader.getLocalName()))
            {
              throw new XMLStreamException("Xml structure end error");
            }
            // Returns with the reader on the wrapper's end tag.
            return;
          }
        }
      }
    }
  }
  
  
  /**
   * A null list writes nothing, and an empty list writes an empty wrapper, which readXmlList reads
   * back as zero entries. Entries are written under their own getXmlTagName, not anEntryTagName.
   * readXmlList only reads children tagged anEntryTagName, so the two must match for a round trip.
   */
  public static <E extends XmlObject> void writeXmlList(XMLStreamWriter aWriter, String aListTagName, String anEntryTagName, List<E> aList, ModelState aModelState, AddressModifier anAddressModifier) throws XMLStreamException
  {
    if (aList == null) return;
    if (anAddressModifier == null) anAddressModifier = AddressModifier.NOP;
    
    if (aList.isEmpty() == false)
    {
      aWriter.writeStartElement(aListTagName);
      for (E xo : aList)
      {
        // Every entry gets the same ModelState and modifier, and an entry whose tag name is null
        // writes nothing.
        xo.writeXmlObject(aWriter, aModelState, anAddressModifier);
      }
      aWriter.writeEndElement();
    }
    else
    {
      aWriter.writeEmptyElement(aListTagName);
    }
  }


  
  
  /**
   * Builds one list entry for readXmlList; createXmlObject starts on the entry's start tag and
   * must return with the reader on its end tag.
   */
  public static interface Factory<E extends XmlObject>
  {
    public E createXmlObject(XMLStreamReader aReader, ModelState aModelState, AddressModifier anAddressModifier) throws XMLStreamException;
  }
  
}
