/*
 * Splits Comm from the transport: Comm passes bytes out through send and installs itself as the
 * Listener, so decoded channel, station, alert, hand and point data are called back into it.
 */
package de.sytanex.ddc4000.uiclient.dt;

/**
 * Interface between the Comm class and the underlying transport.
 */
public interface CommSpi 
{
	public static interface Listener 
	{
		public void channelData( String channelName, String value );
		public void stationChannelData( int station, String value, String name, String cmd );
		public void alertChannelData( String level, String cmd );
		public void handChannelData( String level, String cmd );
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
	    						double aYMax );
	    
	    public void stationReset();
	}

	/**
	 * Comm calls this from its constructor, before any send.
	 */
	public void setListener( Listener listener );
	/**
	 * Sends the first len bytes of data; Comm passes the result on as its own send result.
	 */
	public boolean send( byte[] data, int len );
	
}
