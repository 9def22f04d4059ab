/*
 * Bounded first-in first-out queue over a fixed circular array, shared between producer and
 * consumer threads. add and addUnique write at writeIndex and return false when full instead of
 * blocking. The get variants read at readIndex and can block on the object's monitor until an
 * element arrives, a timeout passes or close is called. close stops adds and peeks at once but
 * lets readers drain the remaining elements before they get ClosedException; reinit empties and
 * reopens the buffer.
 */
package de.tellara.kup.util;

/**
 * <p class="description">
 * A synchronized FiFo buffer that allows synchronous access (via waiting) by utilizing 
 * <code>wait(long)</code>, <code>wait()</code> and <code>notify()</code>.
 * </p>
 *
 * @param <E> - the element type
 */
public final class SyncFiFo<E>
{

	/**
	 * Ring slots; the length set by the constructor is the fixed capacity.
	 */
	private Object[] buffer;
	private int readIndex;
	private int writeIndex;
	/**
	 * Number of stored elements, from 0 to buffer.length. It is needed because readIndex equals
	 * writeIndex both when empty and when full.
	 */
	private int usedCount;
	/**
	 * volatile so the unsynchronized isClosed and isFull see a close made by another thread.
	 */
	private volatile boolean closed;

	/**
	 * Thrown if the SyncFiFo is closed.
	 */
	public static class ClosedException extends Exception
	{
		
		public ClosedException()
		{
			super("FiFo buffer closed");
		}
		
	}
	
  public SyncFiFo(int aBufferSize)
  {
  	// A zero or negative capacity throws IllegalArgumentException.
  	if (aBufferSize <= 0)
  	{
  		throw new IllegalArgumentException();
  	}
  	
		buffer = new Object[aBufferSize];
		closed = false;
		readIndex = 0;
		writeIndex = 0;
		usedCount = 0;
  }
	  
  public synchronized void close()
  {
  	if (closed)
  	{
  		return;
  	}
  	
  	closed = true;
  	
  	// in case someone is waiting
  	if (usedCount == 0)
  	{  		
	  	// Readers wait only while usedCount is 0, so waking all of them lets each see closed and
	  	// throw ClosedException.
	  	notifyAll();
  	}
  }

  /**
   * Drops all elements by resetting the indices and the count, then reopens. Waiting readers are
   * not notified.
   */
  public synchronized void reinit()
  {
  	readIndex = 0;
  	writeIndex = 0;
  	usedCount = 0;
  	
  	closed = false;
  }
	  
	/**
	 * Adds to this buffer.
	 *
	 * @param anElement - the element to add
	 * 
	 * @return true if added, false if this buffer is full
	 * 
	 * @throws ClosedException if FiFo buffer is closed
	 */
  public synchronized boolean add(E anElement)
  	throws ClosedException
  {
  	if (closed)
  	{
  		throw new ClosedException();
  	}
  	
  	// null is rejected because get and peek use null to mean that no element is available.
  	if (anElement == null)
  	{
  		throw new NullPointerException();
  	}
  	else if (usedCount == buffer.length)
		{
			return false;
		}
  	
		// With capacity 3 and writeIndex 2, the element goes into slot 2 and writeIndex wraps to
		// 0.
		buffer[writeIndex++] = anElement;

		if (writeIndex >= buffer.length)
		{
			writeIndex = 0;
		}

		// Only the empty to non-empty step notifies, since readers wait only when empty. notifyAll
		// wakes every waiter, and each one checks usedCount again.
		if (usedCount++ == 0)
		{
			notifyAll();
		}
		
		return true;
  }

	/**
	 * Adds to this buffer only if the element is not already in it (using {@link Object#equals(Object)}).
	 *
	 * @param anElement - the element to add
	 * 
	 * @return true if added
	 * 
	 * @throws ClosedException if FiFo buffer is closed
	 */
  public synchronized boolean addUnique(E anElement)
  	throws ClosedException
  {
  	if (closed)
  	{
  		throw new ClosedException();
  	}
  	
  	if (anElement == null)
  	{
  		throw new NullPointerException();
  	}
  	else if (usedCount == buffer.length)
		{
			return false;
		}
  	else if (usedCount > 0)
  	{
  		// Scans the stored elements from the oldest, wrapping at the array end: capacity 4,
  		// readIndex 3 and usedCount 2 check slots 3 then 0. A duplicate returns false, just as a
  		// full buffer does.
  		int idx = readIndex;
  		
  		for (int cnt=0; cnt<usedCount; cnt++)
  		{
  			if (buffer[idx].equals(anElement))
  			{
  				return false;
  			}
  			
  			if (++idx >= buffer.length)
  			{
  				idx = 0;
  			}
  		}
  	}
  	
		buffer[writeIndex++] = anElement;

		if (writeIndex >= buffer.length)
		{
			writeIndex = 0;
		}

		if (usedCount++ == 0)
		{
			notifyAll();
		}
		
		return true;
  }

  /**
	 * Indicates if this buffer is closed or full (reached max number of elements).
   * 
   * @return true if this buffer is closed or full
   */
	public boolean isFull()
	{
		// Closed counts as full, so a producer that checks isFull stops offering elements.
		if (closed)
		{
			return true;
		}
		else if (usedCount == buffer.length)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Indicates if this buffer is closed.
   * 
   * @return true if this buffer is closed
	 */
	public boolean isClosed()
	{
		return closed;
	}

	
	/**
	 * Returns the next element without removing it. null is returned if no element is available.
	 * 
	 * @return the next element or null if no element is available
	 * 
	 * @throws ClosedException if FiFo buffer is closed
	 */
  public synchronized E peek()
  	throws ClosedException
  {
  	// Unlike get, peek throws as soon as the buffer is closed, even while elements remain.
  	if (closed)
  	{
  		throw new ClosedException();
  	}
  	
  	if (usedCount <= 0)
  	{
  		return null;
  	}
  	
  	@SuppressWarnings("unchecked")
		E element = (E)buffer[readIndex];
	
  	return element;
  }

	/**
	 * Returns the first element of this buffer, thereby removing the element from this buffer.
	 * null is returned if no element is available.
	 *
	 * @return the first element of this buffer, thereby removing the element from this buffer; null if no element is available. 
	 * 
	 * @throws ClosedException if FiFo buffer is closed and does not contain any elements
	 */
  public E get()
  	throws ClosedException
  {
  	try
  	{
  		return get(false);
  	}
  	catch(InterruptedException e)
  	{
  		// cannot happen, but ...
  		e.printStackTrace();
  		return null;
  	}
  }
  
	/**
	 * Returns the first element of this buffer, thereby removing the element from this buffer.
	 * If no element is available, waiting is enabled via aWaitWhenEmpty or null is returned if aWaitWhenEmpty is false.
	 * 
	 * @param aWaitWhenEmpty - if true and this buffer is empty, {@link Object#wait} is called and the thread waits until an element is added to the queue
	 *                         if false and this buffer is empty, null is returned
	 *
	 * @return the first element of this buffer, thereby removing the element from this buffer;
	 *         null if aWaitWhenEmpty is false and no element is available
	 *                          
	 * @throws ClosedException if FiFo buffer is closed and does not contain any elements
	 */
  public synchronized E get(boolean aWaitWhenEmpty)
  	throws ClosedException, InterruptedException
  {
  	// A closed buffer still hands out its remaining elements; only closed and empty throws.
  	if (closed)
  	{
  		if (usedCount <= 0)
  		{
  			throw new ClosedException();
  		}
  	}
  	
  	if (aWaitWhenEmpty)
  	{
			do
			{				
				if (usedCount > 0)
				{
					break;
				}
				
				// wait releases the monitor so add can run. After waking, the loop checks
				// usedCount again before taking anything.
				wait();

				// the wait() call may also end because the buffer was closed or spuriously
				if (closed)
				{
					if (usedCount <= 0)
					{
						throw new ClosedException();
					}
				}
			} while (true);
  	}
		else if (usedCount <= 0)
		{
			return null;
		}
		
		// Takes the oldest slot and advances with wrap-around: with capacity 3, readIndex 2
		// returns slot 2 and moves readIndex to 0.
		int idx = readIndex++;

		// cycling buffer index
		if (readIndex >= buffer.length)
		{
			readIndex = 0;
		}

		usedCount--;

		@SuppressWarnings("unchecked")
		E element = (E)buffer[idx];
		
		return element;
  }

  /**
	 * Returns the first element of this buffer, thereby removing the element from this buffer.
	 * If no element is available, waiting is enabled via aWaitMillis.
	 * 
	 * @param aWaitMillis	- if (> 0) and this buffer is empty, {@link Object#wait(long)} is called and the thread waits up to the specified time of millis 
	 *                        until an element is added to the queue; null is returned if no element is available after that
	 *                      - if (= 0) internally calls get(true)
	 *                      - if (< 0) internally calls get(false)
	 *
	 * @return the first element of this buffer, thereby removing the element from this buffer;
	 *         null if no element is available after aWaitMillis (> 0) milliseconds 
	 *                          
	 * @throws ClosedException if FiFo buffer is closed and does not contain any elements
	 */
  public synchronized E get(long aWaitMillis)
  	throws ClosedException, InterruptedException
  {
  	if (aWaitMillis <= 0)
  	{
  		// 0 becomes get(true), which waits without limit, and a negative value becomes get(false),
  		// which returns at once. The monitor is re-entrant, so calling while holding it is
  		// allowed.
  		return get(aWaitMillis == 0);
  	}
  	
  	if (closed)
  	{
  		if (usedCount <= 0)
  		{
  			throw new ClosedException();
  		}
  	}
  	
		if (usedCount <= 0)
		{				
			// Waits only once. If it wakes by timeout, spuriously, or after another reader took
			// the element, usedCount is still 0 and null is returned, possibly before aWaitMillis
			// has passed.
			wait(aWaitMillis);

			if (usedCount <= 0)
			{
				if (closed)
				{
					// A close during the wait with nothing left to read ends in ClosedException
					// rather than null.
					throw new ClosedException();
				}
				
				return null;
			}
		}
		
		int idx = readIndex++;

		// cycling buffer index
		if (readIndex >= buffer.length)
		{
			readIndex = 0;
		}

		usedCount--;

		@SuppressWarnings("unchecked")
		E element = (E)buffer[idx];
		
		return element;
  }

  public int getSize()
  {
  	// Capacity, fixed at construction; getCount gives the number of elements currently stored.
  	return buffer.length;
  }
  
  public int getCount()
  {
  	return usedCount;
  }
  
}
