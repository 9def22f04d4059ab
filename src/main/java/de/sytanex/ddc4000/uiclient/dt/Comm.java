/*
 * Keeps the client's table of open data channels and turns incoming transport data into updates of
 * the variables, stations, alert and hand levels and point lists. Comm registers itself with the
 * CommSpi as its Listener when it is built. Callers then open and close channels by name, and each
 * change is also sent to the server as a text command. Values coming back arrive through the
 * Listener methods: channel values go through the shared channels table to every observing
 * Variable, and other data goes to parts reached through center. All outgoing text is UTF-8
 * encoded into one shared buffer before CommSpi.send.
 */
package de.sytanex.ddc4000.uiclient.dt;

import de.tellara.kup.util.Cgi;
import de.tellara.kup.util.UTF8;
import de.sytanex.ddc4000.uiclient.browser.Browser;
import de.sytanex.ddc4000.uiclient.dt.graph.PointList;
import de.sytanex.ddc4000.uiclient.dt.variable.Variable;
import de.sytanex.ddc4000.uiclient.util.Logger;
import de.sytanex.ddc4000.uiclient.util.Uties;

import java.util.Enumeration;
import java.util.Hashtable;

public final class Comm
	implements CommSpi.Listener
{

	/**
	 * Gives access to stationHome, the screen, the active dialog and the init arguments that
	 * incoming data and INIT messages need.
	 */
	private Center center;
	
	private CommSpi commSpi;
	
	/**
	 * Each currently open channel has a ChannelEntry in this collection.
	 * 
	 * The value of this collection is the ChannelEntry that contains all variables that observes the channel.
	 */
	private Hashtable channels = new Hashtable(256); 

	/**
	 * Holds the variables observing one channel and the last value received for it.
	 */
	static class ChannelEntry
	{
		/**
		 * Key under which this entry sits in the channels table, and the name sent in the close
		 * command.
		 */
		String name;
		/**
		 * Fixed ten slots; a null slot is free, so an eleventh distinct variable makes add throw.
		 */
		Variable[] variables = new Variable[10];
		/**
		 * Null means nothing was delivered since the last change of observers, so the next value
		 * always passes the duplicate check in data.
		 */
		String lastValue;
		
		ChannelEntry(String name)
		{
			this.name = name;
			lastValue = null;
		}
		
		void dispose()
		{
			variables = null;
			lastValue = null;
		}
		
		void add( Variable variable )
		{
			// Remembers the first free slot while the loop also scans all slots for the variable,
			// so adding the same variable twice leaves one entry.
			int emptyidx = -1;
			for (int i = 0; i < variables.length; i++)
			{
				Variable v = variables[i];
				if (v == variable) return;
				if (v == null && emptyidx == -1) emptyidx = i;
			}
			if (emptyidx < 0)
				throw new IllegalStateException("too many variables for channel " + name);
			variables[emptyidx] = variable;
			// Clearing the cache makes the next incoming value reach the new variable even if it
			// equals the previous value.
			lastValue = null;
		}
		
		/**
		 * @return true, if no variable observes the channel anymore
		 */
		boolean remove( Variable variable )
		{
			// Counts the slots still filled after the variable is cleared; e.g. two observers, one
			// removed, gives 1, so false is returned and the channel stays open.
			int usedCount = 0;
			for (int i = 0; i < variables.length; i++)
			{
				Variable v = variables[i];
				if (v == variable)
				{
					variables[i] = null;
					lastValue = null;
				}
				else if (v != null) usedCount++;
			}
			if (usedCount == 0) return true;
			return false;
		}
		
		void data( String value )
		{
			// Drops a value equal to the last one delivered, so variables are only set when the
			// channel value changes.
			if (lastValue != null && lastValue.equals(value)) return;
			
			lastValue = value;
			for (int i = 0; i < variables.length; i++)
			{
				Variable v = variables[i];
				if (v != null)
				{
					v.setValue( value ); 
				}
			}
		}

	} 


	// 
	// simple constructors / default getter and setter / initialization and disposal
	//

	public Comm( Center center, CommSpi commSpi )
	{
		this.center = center;
		this.commSpi = commSpi;
		// From here on the transport calls this object's channelData, stationChannelData and the
		// other Listener methods.
		commSpi.setListener( this );
	}
	
	public void init()
	{
		// Resetting at init closes any channels left over, so a restart begins with an empty
		// table.
		exit();
	}
	
	public void exit()
	{
		// The close-all command is only sent when some channel is open; each entry is disposed so
		// its variable references are dropped.
		if (!channels.isEmpty())
		{
			sendCloseAllChannels();
			for (Enumeration e = channels.elements(); e.hasMoreElements();)
			{
				((ChannelEntry) e.nextElement()).dispose();
			}
		}
		channels.clear();
	}
	

	//
	// channel & variable management
	//

	/**
	 * variable observes channel
	 */
	public void openChannel( String channelName, String channelArgs, String channelAddr, Variable variable )
	{
		ChannelEntry ce = (ChannelEntry) channels.get( channelName );
		if (ce == null)
		{
			ce = new ChannelEntry( channelName );
			channels.put( channelName, ce );
		}
		// The open command is sent on every call, also when the channel already exists and only
		// another variable joins it.
		sendOpenChannel( channelName, channelArgs, channelAddr );
		ce.add( variable );
	}
	
	
	/**
	 * variable removes itself from channel entry
	 */
	public void closeChannel( String channelName, Variable variable )
	{
		ChannelEntry ce = (ChannelEntry)channels.get( channelName );
		if (ce == null) return;
		// The close command is sent only when the last observer leaves, so channels shared by
		// several variables stay open.
		if ( ce.remove( variable ) )
		{
			sendCloseChannel( ce.name );
			channels.remove( ce.name );
		}
	}

	/**
	 * Closes the channel regardless of the variables observing it.
	 */
	public void closeChannel( String channelName )
	{
		ChannelEntry ce = (ChannelEntry)channels.get( channelName );
		if (ce == null) return;
		sendCloseChannel( ce.name );
		channels.remove( ce.name );
	}


	/**
	 * passes incoming channel data to the observing variables
	 */
	public void channelData( String channelName, String value )
	{
		ChannelEntry ce = (ChannelEntry)channels.get( channelName );
		// Data for a channel that is not in the table, e.g. one closed meanwhile, is ignored.
		if (ce == null) return;
		ce.data( value );
	}
	
	public void stationChannelData( int station, String value, String name, String cmd )
	{
		center.stationHome.setStationState( station, value ); 
		if ( name != null )
			center.stationHome.setStationName( station, name ); 
		if ( cmd != null )
			center.stationHome.setStationCommand( station, cmd ); 
	}

	public void alertChannelData( String value, String cmd )
	{
		// A null or non-numeric level is logged and ignored, so bad data never changes the alert
		// level.
		if (value == null) {
			Logger.info( "alertChannelData: got 'null' alert-level" );
			return;
		}
		
		try {
			center.stationHome.getAlertVariable().setAlertLevel( Integer.parseInt( value ), cmd ); 
		}
		catch (NumberFormatException e) {
			Logger.info( "alertChannelData: got bad alert-level: " + value );
		}
	}

	public void handChannelData( String value, String cmd )
	{
		if (value == null) {
			Logger.info( "handChannelData: got 'null' alert-level" );
			return;
		}
		
		try {			
			center.stationHome.getHandVariable().setHandLevel( Integer.parseInt( value ), cmd ); 
		}
		catch (NumberFormatException e) {
			Logger.info( "alertChannelData: got bad hand-level: " + value );
		}
	}

	/**
	 * Applies all given values that are not NaN (and the data buffer, if not null) to the point list.
	 */
	public void pointChannelData( String aPointListId,
							String aDataBuffer, 
							double aXOffset, 
							double aXAccel, 
							double aXMin, 
							double aXMax, 
							double aXBreakDelta,
							double aYOffset, 
							double aYAccel, 
							double aYMin, 
							double aYMax )
	{
		// Holding the screen lock keeps drawing from seeing a point list half updated; the action
		// point names the work in progress.
		synchronized ( center.screen ) 
		{
			center.screen.setActionPoint( "point channel data" );
			PointList pl = center.getActDialog().getPointListHome().get( aPointListId );
			if (pl == null) 
			{ 
				// The action point is set back to idle before the exception, so a missing point
				// list does not leave the screen marked busy.
				center.screen.setActionPoint( "idle" );
				throw new IllegalArgumentException( "PointList with id='" + aPointListId + "' not found" );
			}
			// NaN means "leave unchanged", so the sender passes only the values that changed, e.g.
			// only aYMax while the other eight doubles are NaN.
			if (!Double.isNaN( aXOffset ))
			{
				pl.setValueOffsetX( aXOffset );
			}
			if (!Double.isNaN( aXAccel ))
			{
				pl.setValueAccelX( aXAccel );
			}
			if (!Double.isNaN( aXMin ))
			{
				pl.setMinXValue( aXMin );
			}
			if (!Double.isNaN( aXMax ))
			{
				pl.setMaxXValue( aXMax );
			}
			if (!Double.isNaN( aXBreakDelta ))
			{
				pl.setBreakDeltaX( aXBreakDelta );
			}
			if (!Double.isNaN( aYOffset ))
			{
				pl.setValueOffsetY( aYOffset );
			}
			if (!Double.isNaN( aYAccel ))
			{
				pl.setValueAccelY( aYAccel );
			}
			if (!Double.isNaN( aYMin ))
			{
				pl.setMinYValue( aYMin );
			}
			if (!Double.isNaN( aYMax ))
			{
				pl.setMaxYValue( aYMax );
			}
			if (aDataBuffer != null)
			{
				pl.setPoints( aDataBuffer );
			}
			center.screen.setActionPoint( "idle" );
		}
	}

	public void stationReset()
	{
		center.stationHome.resetStations(); 
	}



	//
	// communications aspect
	//

	public void sendInit()
	{
		// Builds one line of blank-separated key=value pairs, e.g. "INIT type=T w=800 h=600
		// colors=... dpi=...", adding ctype, flexpm, language and pingSecs only when they are
		// present or positive.
		Browser.InitArguments initArgs = center.getInitArguments();
		StringBuffer sb = new StringBuffer( 80 );
		sb.append("INIT type=");
		sb.append( initArgs.getBrowserType() );
		String clientType = initArgs.getClientType();
		if (clientType != null)
		{
			sb.append(" ctype=");
			sb.append( clientType );
		}
		sb.append(" w=");
		sb.append( initArgs.getWidth() );
		sb.append(" h=");
		sb.append( initArgs.getHeight() );
		sb.append(" colors=").append( initArgs.getColors() );
		sb.append(" dpi=").append( initArgs.getDpiSize() );
		sb.append(" redrawMillis=").append( initArgs.getRedrawMillis() );
		sb.append(" secVersion=").append( initArgs.getSecurityVersion() );
		int flexpmvers = initArgs.getFlexPixmapVersion();
		if (flexpmvers > 0) {
			sb.append(" flexpm=").append( flexpmvers );
		}
		String language = initArgs.getLanguage();
		if (language != null && language.length() > 0)
		{
			sb.append(" language=").append( language );
		}
		int pingsecs = center.getMaxServerDelaySeconds();
		if (pingsecs > 0) sb.append(" pingSecs=").append( pingsecs );
		
		// extended arguments are stored as key/value pairs
		String[] eia = initArgs.getExtendedArguments();
		if (eia != null && eia.length > 0)
		{
			int cnt = eia.length;
			// Pairs are read as (0,1), (2,3) and so on; with five entries the last one has no
			// partner and is skipped, and pairs with an empty key or a null value are left out.
			for (int i = 1; i < cnt; i+=2)
			{
				String key = eia[i-1];
				String val = eia[i]; 
				if (key != null && key.length() > 0 && val != null)
				{
					sb.append( ' ' );
					Uties.appendCmd( sb, key );
					sb.append('=');
					Uties.appendCmd( sb, val );
				}
			}
			
		}
		send( sb.toString() );
	}
	
	
	public String getHttpInitRequest()
	{
		// Carries the same values as sendInit, but as a query string "!init.dml?type=...&w=...",
		// with extended pairs encoded through Cgi instead of Uties.
		Browser.InitArguments initArgs = center.getInitArguments();
		StringBuffer sb = new StringBuffer( 80 );
		sb.append("!init.dml");
		sb.append("?type=");
		sb.append( initArgs.getBrowserType() );
		String clientType = initArgs.getClientType();
		if (clientType != null)
		{
			sb.append("&ctype=").append( clientType );
		}
		sb.append("&w=");
		sb.append( initArgs.getWidth() );
		sb.append("&h=");
		sb.append( initArgs.getHeight() );
		sb.append("&colors=").append( initArgs.getColors() );
		sb.append("&dpi=").append( initArgs.getDpiSize() );
		sb.append("&redrawMillis=").append( initArgs.getRedrawMillis() );
		sb.append("&secVersion=").append( initArgs.getSecurityVersion() );
		int flexpmvers = initArgs.getFlexPixmapVersion();
		if (flexpmvers > 0) {
			sb.append("&flexpm=").append( flexpmvers );
		}
		String language = initArgs.getLanguage();
		if (language != null && language.length() > 0)
		{
			sb.append("&language=").append( language );
		}
		int pingsecs = center.getMaxServerDelaySeconds();
		if (pingsecs > 0) sb.append("&pingSecs=").append( pingsecs );
		
		// extended arguments are stored as key/value pairs
		String[] eia = initArgs.getExtendedArguments();
		if (eia != null && eia.length > 0)
		{
			int cnt = eia.length;
			for (int i = 1; i < cnt; i+=2)
			{
				String key = eia[i-1];
				String val = eia[i]; 
				if (key != null && key.length() > 0 && val != null)
				{
					sb.append( '&' );
					Cgi.appendEncoded( sb, key );
					sb.append('=');
					Cgi.appendEncoded( sb, val );
				}
			}
			
		}
		return sb.toString();
	}
	
	
	public void sendGetStationInfos()
	{
		// Short fixed commands start with '%'; their replies come back through the Listener
		// methods.
		send( "%GETSI" );
	}

	public void sendGetAllChannels()
	{
		send( "%GETALL" );
	}

	private void sendOpenChannel( String name, String args, String addr )
	{
		// Each argument is escaped so that blanks or '=' inside a name, argument or address cannot
		// break the key=value splitting; null becomes an empty value.
		send( "%OPENCHNL name=" + escape(name) + " arg=" + escape(args) + " addr=" + escape(addr) );
	}


	private void sendCloseChannel( String name )
	{
		send( "%CLOSECHNL name=" + escape(name) );
	}

	private void sendCloseAllChannels()
	{
		send( "%CLOSEALL" );
	}

	
	/**
	 * One buffer serves both text send methods, so every use is synchronized on it to keep
	 * concurrent messages from overwriting each other.
	 */
	private byte[] sendBuffer = new byte[8096];

	
	public boolean send( String msg )
	{
		synchronized (sendBuffer)
		{
			try {
				int size = UTF8.copyUTF8( msg, sendBuffer, 0 );
				// An empty message encodes to no bytes and counts as sent without calling the
				// transport.
				if (size <= 0) return true;
				return send( sendBuffer, size );
			}
			catch ( RuntimeException re ) {
				Logger.info( "send-error:\n" + re );
				return false;
			}
		}
	}
	
	public boolean send( char[] data, int offset, int len )
	{
		synchronized (sendBuffer)
		{
			try {
				int size = UTF8.copyUTF8( data, offset, len, sendBuffer, 0 );
				if (size <= 0) return true;
				return send( sendBuffer, size );
			}
			catch ( RuntimeException re ) {
				Logger.info( "send-error:\n" + re );
				return false;
			}
		}
	}
	
	public boolean send( byte[] data, int len )
	{
		// Bypasses the shared buffer and hands the caller's bytes straight to the transport.
		return commSpi.send( data, len );
	}

	
	// -----------------------------------------------------------
	// helper stuff
	// -----------------------------------------------------------
	
	/**
	 * Escapes blanks, backslashes and equal signs with a backslash.
	 */
	public static String escape( String s ) 
	{
		// Null and empty input both give an empty string.
		if (s == null) return "";  
		int len = s.length();
		if (len <= 0) return "";
		StringBuffer sb = new StringBuffer( 2 * len );
		boolean escfound = false;
		for (int i = 0; i < len; i++) 
		{
			char c = s.charAt( i );
			// Each blank, backslash or '=' gets a backslash in front, e.g. "a b=c" becomes "a\
			// b\=c".
			if (c == ' ' || c == '\\' || c == '=') 
			{
				sb.append( '\\' );
				escfound = true;
			}
			sb.append( c );
		}
		// Without any escape the input string itself is returned and the built copy is discarded.
		if (!escfound) return s;
		return sb.toString();
	}


}
