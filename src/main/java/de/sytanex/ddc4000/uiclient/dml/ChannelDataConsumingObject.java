/*
 * Holds the parsed result of one ChannelData element, filled by the DML parser's consumer and then
 * read through index-based getters. Plain channels (name/value) and station channels (station
 * number, value, name, cmd) live in fixed arrays whose slots are allocated once in the constructor
 * and overwritten in place, with a count marking how many are valid. The alert and hand channels
 * are single value/cmd pairs, where null means the channel was not sent. A resetStations flag
 * records that the station list should be cleared before the next change; reset() empties
 * everything so the object can be reused for the next chunk.
 */
package de.sytanex.ddc4000.uiclient.dml;

/**
 * Chunk of data as the result of the 'ChannelData' element of the DML text stream.
 *
 */
public final class ChannelDataConsumingObject
{
// Verwaltung der Channels, Hand- und AlertChannel
  private static final int MAX_CHANNELS = 64;
  /**
   * The capacity is fixed at 64; a 65th addChannel call throws IllegalArgumentException instead of
   * growing the array.
   */
  private Channel[] channels = new Channel[MAX_CHANNELS];
  /**
   * Only the first channelCount slots are valid, and every channel getter checks the index against
   * this count rather than the array length.
   */
  private int channelCount;
  private static final int MAX_STATIONCHANNELS = 128;
  /**
   * Holds up to 128 entries; its slots are filled in the constructor, like the channels array.
   */
  private StationChannel[] stationChannels;
  private int stationChannelCount;
  private AlertChannel alertChannel;
  private HandChannel handChannel;
  
// Flag das signalisiert, ob die gefuellte StationChannelListe  
// und die dortigen Veraenderungen vorher resettet werden sollen
  private boolean resetStations;
    
  /**
   * Make a new instance. Just some variables are initialized.
  */
  ChannelDataConsumingObject()
  {
    // Every slot gets an object up front so that addChannel can assign fields directly without
    // allocating or null-checking.
    for(int i=0;i<MAX_CHANNELS;i++)           // Instanzen fuer Channels anlegen
      channels[i] = new Channel();
    channelCount = 0;
    stationChannels = new StationChannel[MAX_STATIONCHANNELS];
    for(int i=0;i<MAX_STATIONCHANNELS;i++)    // Instanzen fuer StationChannels anlegen
      stationChannels[i] = new StationChannel();
    stationChannelCount = 0;
    alertChannel = new AlertChannel();
    handChannel = new HandChannel();
    resetStations = false;
  }

  
  /**
   * Reset the object (e.g. delete all channels)
  */
  public void reset()
  {
    // Zeroing the counts makes old entries unreachable through the getters without clearing them;
    // their strings stay in the slots until a later add overwrites them.
    channelCount = 0;
    stationChannelCount = 0;
    // The alert and hand channels use null as the "not active" marker, so clearing value and cmd
    // switches both off.
    alertChannel.value = null;
    alertChannel.cmd = null;
    handChannel.value = null;
    handChannel.cmd = null;
    resetStations = false;
  }
  
  /**
   * Returns the number of Channels in the list
   * @return number of channels
  */
  public int getChannelCount()
  {
    return channelCount;
  }

  /**
   * Returns the number of Stationchannels in the list
   * @return number of stationchannels
  */
  public int getStationChannelCount()
  {
    return stationChannelCount;
  }
  
    
  
  /**
   * Returns the value of the AlertChannel, or null if it is not active.
   * @return value of alert channel or null
  */
  public String getAlertChannelValue()
  {
    return alertChannel.value;
  }
   
  /**
  * Returns the Cmd-String of the AlertChannel, or null if it is not active.
  * @return cmd of alert channel or null
  */
  public String getAlertChannelCmd()
  {
    return alertChannel.cmd;
  }

  /**
   * Returns the value of the HandChannel, or null if it is not active.
   * @return value of hand channel or null
  */
  public String getHandChannelValue()
  {
    return handChannel.value;
  }
   
  /**
   * Returns the Cmd-String of the HandChannel, or null if it is not active.
   * @return cmd of hand channel or null
  */
  public String getHandChannelCmd()
  {
    return handChannel.cmd;
  }



  /**
   * Returns the name of the channel at the indicated position in the channel list.
   * @param idx the index of the channel.
   * @return the channel-name.
  */
  public String getChannelName(int idx)
  {
    // An index equal to channelCount or larger is rejected even though the slot exists, because it
    // may still hold data from before the last reset.
    if(idx>=0 && idx<channelCount)
      return channels[idx].name;
    else
      throw new IllegalArgumentException("Bad Channel-Index: " + idx);
  }


  /**
   * Returns the value of the channel at the indicated position in the channel list.
   * @param idx the index of the channel.
   * @return the channel-value.
  */
  public String getChannelValue(int idx)
  {
    if(idx>=0 && idx<channelCount)
      return channels[idx].value;
    else
      throw new IllegalArgumentException("Bad Channel-Index: " + idx);
  }


  /**
   * Returns the stationnumber of the StationChannel at the indicated position in the StationChannelListe.
   * @param idx the index of the channel.
   * @return the stationnumber.
  */
  public int getStationChannelNumber(int idx)
  {
    if(idx>=0 && idx<stationChannelCount)
      return stationChannels[idx].station;
    else
      throw new IllegalArgumentException("Bad StationChannel-Index: " + idx);
  }

  
  /**
   * Returns the value of the StationChannel at the indicated position in the StationChannelListe.
   * @param idx the index of the channel.
   * @return the  value.
  */
  public String getStationChannelValue(int idx)
  {
    if(idx>=0 && idx<stationChannelCount)
      return stationChannels[idx].value;
    else
      throw new IllegalArgumentException("Bad StationChannel-Index: " + idx);
  }


  /**
   * Returns the name of the StationChannel at the indicated position in the StationChannelListe.
   * @param idx the index of the channel.
   * @return the name
  */
  public String getStationChannelName(int idx)
  {
    if(idx>=0 && idx<stationChannelCount)
      return stationChannels[idx].name;
    else
      throw new IllegalArgumentException("Bad StationChannel-Index: " + idx);
  }
  
  
    
  /**
   * Returns the CmdString of the StationChannel at the indicated position in the StationChannelListe.
   * @param idx the index of the channel.
   * @return the CmdString
  */
  public String getStationChannelCmd(int idx)
  {
    if(idx>=0 && idx<stationChannelCount)
      return stationChannels[idx].cmd;
    else
      throw new IllegalArgumentException("Bad StationChannel-Index: " + idx);
  }
  

   /**
    * Ueber dieses flag wird angezeigt, ob die Stationlistliste vor der naechsten Veraenderung
    * geloescht werden soll.
    * @return Flag reset
   */
  public boolean isResetStations()
  {
    // Set only when the ChannelData tag carries stations="reset", and cleared again by reset().
    return resetStations;
  }

//* Methoden fuer den Consumer zum Befuellen mit Daten
  
  /**
   * Setup the value of the AlertChannel in the object.
   * This method should only be used by the DML parser.
   * @param aValue the value.
  */
  void setAlertChannelValue(String aValue)
  {
    alertChannel.value = aValue;
  }

  /**
   * Setup the Cmd-String of the AlertChannel in the object.
   * This method should only be used by the DML parser.
   * @param aCmd the Cmd-String.
  */
  void setAlertChannelCmd(String aCmd)
  {
    alertChannel.cmd = aCmd;
  }

  /**
   * Setup the value of the HandChannel in the object.
   * This method should only be used by the DML parser.
   * @param aValue the value.
  */
  void setHandChannelValue(String aValue)
  {
    handChannel.value = aValue;
  }

  /**
   * Setup the Cmd-String of the HandChannel in the object.
   * This method should only be used by the DML parser.
   * @param aCmd the Cmd-String.
  */
  void setHandChannelCmd(String aCmd)
  {
    handChannel.cmd = aCmd;
  }


  /**
   * Adds a new Channel to the object.
   * This method should only be used by the DML parser.
   * @param aName the channels name.
   * @param aValue The channels value.
   */
  void addChannel(String aName, String aValue)
  {
    // The capacity check comes before the write, so a full list throws without changing any slot
    // or the count.
    if (channelCount >= MAX_CHANNELS)
      throw new IllegalArgumentException("Zu viele Channel!");
    // The pre-allocated Channel at the current count is reused; with channelCount 3, the data goes
    // into channels[3] and the count becomes 4.
    channels[channelCount].name = aName;
    channels[channelCount].value = aValue;
    ++channelCount;
  }

  
  /**
   * Adds a new StationChannel to the object.
   * This method should only be used by the DML parser.
   * @param aStation Stationnumber
   * @param aValue Stationvalue of the Channel
   * @param aName the StationChannel name.
   * @param aCmd The StationChannel command
   */
  void addStationChannel(int aStation, String aValue, String aName, String aCmd)
  {
    // Same capacity rule as for channels, using the limit of 128.
    if (stationChannelCount >= MAX_STATIONCHANNELS)
      throw new IllegalArgumentException("Zu viele StationChannel!");
    // The name and cmd passed in may be null, because the consumer treats those attributes as
    // optional.
    stationChannels[stationChannelCount].station = aStation;
    stationChannels[stationChannelCount].value = aValue;
    stationChannels[stationChannelCount].name = aName;
    stationChannels[stationChannelCount].cmd = aCmd;
    ++stationChannelCount;
  }

  
  /**
   * Setup Flag im Objekt, das signalisiert, ob die Stationlistliste
   * vor der naechsten Veraenderung geloescht werden soll.
   * This method should only be used by the DML parser.
   * @param reset Flag
   */
  void setResetStations(boolean reset)
  {
    resetStations = reset;
  }
  
  

  /**
   * These holders are inner classes, so each instance is bound to its enclosing object; they have
   * no behaviour and only group the strings.
   */
  private class AlertChannel
  {
    public String value;   // Wert
    public String cmd;     // Kommando
  };

  private class HandChannel
  {
    public String value;   // Wert
    public String cmd;     // Kommando
  };
  
  private class Channel
  {
    public String name;   // Name
    public String value;  // Wert
  };

  private class StationChannel
  {
    public int station;   // Stationnumber
    public String value;  // wert
    public String name;   // Name
    public String cmd;    // Kommando
  };    
};
