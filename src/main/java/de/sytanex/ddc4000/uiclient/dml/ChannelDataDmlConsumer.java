/*
 * Turns the parser callbacks for a ChannelData element into calls on a ChannelDataConsumingObject.
 * init checks the tag and reads the optional stations attribute. startElement then handles each
 * child tag and checks its required attributes before storing the data. endElement reports when
 * the closing ChannelData tag is reached.
 */
package de.sytanex.ddc4000.uiclient.dml;

import de.sytanex.ddc4000.uiclient.dml.sax.AttributeList;

/**
 * DML consumer class for Channeldata.
 *
 */
final class ChannelDataDmlConsumer extends DmlConsumer
{
  /**
   * Make a new instance.
   * @param aDmlParser the DML parser to use.
  */
  public ChannelDataDmlConsumer(DmlParser aDmlParser)
  {
    super(aDmlParser);
  }

  
  /**
   * Initializes the DML consumer.
   * See {@link de.sytanex.ddc4000.uiclient.dml.DmlConsumer#init init} in base class for description of (most) parameters.
   * @param aChannelData the ChannelData object.
  */
  public void init(Object aChannelData, String aTag, AttributeList anAttrs)
    throws DmlException
  {
    // Any tag other than ChannelData is rejected before the target object is touched.
    checkTagName(aTag, "ChannelData");
    
// hier optionales Attribut abfragen, ob die Stationsliste resettet
// werden soll.
    String stations = DmlUties.getAttrValue(dmlParser, anAttrs, "stations");
    // The match ignores case, so "Reset" also sets the flag; any other value, or a missing
    // attribute, leaves the flag unchanged rather than clearing it.
    if (stations != null)
      if (stations.equalsIgnoreCase("reset"))
      {
        ChannelDataConsumingObject cd = (ChannelDataConsumingObject) aChannelData;
        cd.setResetStations(true);
      } 
    }

 
  /**
   * Subelement Channel,StationChannel,AlertChannel or HandChannel starts.
   * @param aChannelData the ChannelData that contains the sub element.
   * @param aTag the elements tagname.
   * @param anAttrs the elements attributes.
   * @return null => Unused.
  */
  public Object startElement(Object aChannelData, String aTag, AttributeList anAttrs)
    throws DmlException
  {
    // The parser passes the same object that init received, so the cast is expected to succeed for
    // every child element.
    ChannelDataConsumingObject cd = (ChannelDataConsumingObject) aChannelData;

    String name;
    int sid;
    String val;
    String cmd;

    if (aTag.equals("Channel"))
    {
      name = DmlUties.getAttrValue(dmlParser, anAttrs, "name");
      // An empty name is rejected just like a missing one, while an empty value is accepted
      // because only null is checked.
      if (name == null || name.length() <= 0)
        throw new DmlException("name attribute in Channel is missing!");
      val = DmlUties.getAttrValue(dmlParser, anAttrs, "value");
      if (val == null)
        throw new DmlException("value attribute in Channel is missing!");
      // When the 64-channel limit is reached, this throws IllegalArgumentException rather than
      // DmlException.
      cd.addChannel(name, val);
    }
    else if (aTag.equals("StationChannel"))
    {
      // Because -1 is the default, a missing attribute and a negative number both fail the check
      // below.
      sid = DmlUties.getAttrValueAsInt(anAttrs, "station", -1);
      if (sid <0)
        throw new DmlException("station attribute in StationChannel is missing or has a bad value!");
      val = DmlUties.getAttrValue(dmlParser, anAttrs, "value");
      if (val == null)
        throw new DmlException("value attribute in StationChannel is missing!");
      // Name and cmd are optional here, so either may be stored as null.
      name = DmlUties.getAttrValue(dmlParser, anAttrs, "name");
      cmd = DmlUties.getAttrValue(dmlParser, anAttrs, "cmd");
      cd.addStationChannel(sid, val, name, cmd);
    }
    else if (aTag.equals("AlertChannel"))
    {
      val = DmlUties.getAttrValue(dmlParser, anAttrs, "value");
      if (val == null)
        throw new DmlException("value attribute in AlertChannel is missing!");
      cmd = DmlUties.getAttrValue(dmlParser, anAttrs, "cmd");
      if (cmd == null)
        throw new DmlException("cmd attribute in AlertChannel is missing!");
      // Both attributes are checked before either is stored, so a half-specified alert channel
      // never overwrites the previous value.
      cd.setAlertChannelValue(val);
      cd.setAlertChannelCmd(cmd);
    }
    else if (aTag.equals("HandChannel"))
    {
      val = DmlUties.getAttrValue(dmlParser, anAttrs, "value");
      if (val == null)
        throw new DmlException("value attribute in HandChannel is missing!");
      cmd = DmlUties.getAttrValue(dmlParser, anAttrs, "cmd");
      if (cmd == null)
        throw new DmlException("cmd attribute in HandChannel is missing!");
      cd.setHandChannelValue(val);
      cd.setHandChannelCmd(cmd);
    }
    else
      throw new DmlException("Unknown tag in ChannelData!");

    // Child elements produce no nested object, so null is always returned.
    return null;
  }


  /**
   * Subelement of ChannelData ends.
   * In the case of the tags ChannelData this method returns true.
   * See {@link de.sytanex.ddc4000.uiclient.dml.DmlConsumer#endElement endElement} of base class.
   * @param aChannelData the ChannelData for this Chunk of configuration data.
   * @param aTag the tagname of the element that ends.
  */
  public boolean endElement(Object aChannelData, String aTag)
    throws DmlException
  {
    // Closing tags of the child elements return false; only the closing ChannelData tag returns
    // true.
    if (aTag.equals("ChannelData"))
      return true;
    return false;
  }
};
