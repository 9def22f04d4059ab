/*
 * Supplies the current time in milliseconds. Once init has run with System.nanoTime available, it
 * returns a one-time offset against System.currentTimeMillis plus nanoTime in milliseconds.
 * Without nanoTime, every call returns currentTimeMillis.
 */
package de.tellara.kup.util;

/**
 * <p class="description">
 * Provides the current time in milliseconds, based on System.nanoTime() if supported by the VM.
 * </p>
 */
public final class SystemTime
{
	
  /**
   * Serializes init, so the offset is computed only once.
   */
  private final static Object timeLock = new Object();

  /**
	 * If true, use System.nanoTime();
	 * if false use System.currentTimeMillis()
	 */
  private static volatile boolean useNanos = false;

  /**
	 * Offset added to System.nanoTime() / 1000000 to get the absolute time in milliseconds.
	 * Long.MAX_VALUE while not initialized, 1 if nanoTime() is not used.
	 */
  private static volatile long initialTimeMillis = Long.MAX_VALUE; 
  
  public static void init()
  {
    synchronized (timeLock)
    {
    	// already initialized
    	if (initialTimeMillis != Long.MAX_VALUE)
    	{
    		return;
    	}
        
    	if (!useNanos)
	    {
	        try
	        {
	        	// getMethod throws rather than returning null when the method is absent, so
	        	// useNanos is true exactly when nanoTime exists.
	        	useNanos = System.class.getMethod("nanoTime") != null;                  
	        }
	        catch(Exception e1)
	        {
	            useNanos = false;
	        }
	    }

        // Example: with currentTimeMillis 5000 and nanoTime 2,000,000,000, initialTimeMillis
        // becomes 3000, and later calls add nanoTime/1,000,000 to it.
        if (useNanos)
        {
        	// convert nano to millis through dividing by 1 million before subtracting
            initialTimeMillis = System.currentTimeMillis() - (System.nanoTime() / 1000000L);
        }
        else
        {
            // mark it as initialized
            initialTimeMillis = 1; 
        }
    }
  }
  
  public static long getCurrentTimeMillis()
  {
      // Only init sets useNanos, so the first call takes the else branch and runs init lazily.
      if (useNanos && initialTimeMillis != Long.MAX_VALUE)
      {
          return initialTimeMillis + (System.nanoTime() / 1000000L);
      }
      else
      {
      	// we might not yet have been initialized
      	if (initialTimeMillis == Long.MAX_VALUE)
      	{
      		init();
      		
      		// and if yes, try again
      		if (useNanos)
      		{
      			return initialTimeMillis + (System.nanoTime() / 1000000L);
      		}
      	}
          
      	// if we couldn't initialize or we don't use nanos because we don't have them
          return System.currentTimeMillis();
      }
  }
  
}
