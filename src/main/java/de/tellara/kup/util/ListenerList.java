/*
 * Keeps a list of listeners, with no two entries being the same object, and lets listeners be
 * added or removed while they are being notified. A subclass wraps its notification loop in
 * beginFire and endFire. In between, remove, clear and dispose put null into slots instead of
 * shrinking the list, and endFire then removes those nulls together with any Disposable listeners
 * that report being disposed. notifyEmptyListener is a hook for when the list becomes empty. After
 * dispose, add and contains throw DisposedException and remove returns false.
 */
package de.tellara.kup.util;

import java.util.ArrayList;
import java.util.Iterator;

public class ListenerList<E> {
	public final Object fireLock = new Object();

	public ListenerList() {
	}

	public boolean add(E aListener) {
	    if (aListener == null)
	        return false;
	    synchronized(listeners) {
	        checkDisposed();
            // Duplicates are detected by identity, while contains relies on ArrayList.contains and
            // so on equals.
            for (E l : listeners)  {
                if (l == aListener)
                    return false;
            }
            listeners.add(aListener);
		    // Counted separately from listeners.size() because slots set to null during a fire
		    // stay in the list until endFire.
		    listenerCount++;
            return true;
	    }
	}

	/**
	 * Remove all listeners.
	 */
	public void clear() {
	    synchronized(listeners) {
	        // Outside a fire, the list is emptied at once. During a fire, the slots are set to
	        // null so the running loop's indexes stay valid, and state -1 tells endFire to purge
	        // them.
	        if (listenerState == 0) {
	            listeners.clear();
	            listenerCount = 0;
	            notifyEmptyListener();
	        } else {
	            // inform any current fire() about the reset of all listeners
	            int count = listeners.size();
	            if (count > 0) {
	                for (int i = 0; i < count; i++)
	                    listeners.set(i, null);
	                listenerState= -1;
	            }
	            listenerCount = 0;
	        }
	    }
	}

	public void dispose() {
		if (disposed)
			return;
		disposed = true;
		listenerCount = 0;
		synchronized(listeners) {
		    // Like clear: outside a fire the list is emptied; during a fire the slots are set to
		    // null and endFire purges them later.
		    if (listenerState != 0) {
                // inform any current fire() about the reset of all listeners
	            // and the disposed state
	            int count = listeners.size();
	            for (int i = 0; i < count; i++) {
	                listeners.set(i, null);
	                listenerState = -1;
	            }
		    } else {
		    	listeners.clear();
		    }
		}
	}

	public boolean contains(E aListener) {
		checkDisposed();
	    if (aListener == null)
	        return false;
	    synchronized(listeners) {
	        return listeners.contains(aListener);
	    }
	}

	/**
	 * Returns true if this listeners list has been disposed.
	 */
	public final boolean isDisposed() {
	    return disposed;
	}

	/**
	 * Returns true if there are no actual listeners.
	 */
	public final boolean isEmpty() {
	    // Relies on listenerCount, so listeners removed during a fire already count as gone.
	    if (disposed)
	    	return true;
        if (listenerCount <= 0)
            return true;
        return false;
	}

	public boolean remove(E aListener) {
	    if (aListener == null)
	        return false;
	    synchronized(listeners) {
            if (disposed)
	    		return false;

	    	int count = listeners.size();
	    	for (int i = 0; i < count; i++) {
	    		if (listeners.get(i) == aListener) {
	    			// Setting the slot to null keeps the positions of the listeners after it
	    			// unchanged for the fire in progress.
	    			if (listenerState != 0) {
                        // don't remove this value when being inside fire().
	    		    	listeners.set(i, null);
	    		    	listenerState = -1;
	    		    	listenerCount--;
	                } else {
		    			listeners.remove(i);
		    		    listenerCount--;
	                    // The hook is called here only for an immediate removal; after a deferred
	                    // removal, endFire calls it.
	                    if (listeners.isEmpty())
	                    	notifyEmptyListener();
	                }

		    		return true;
	            }
	        }
	        return false;
	    }
	}


	// Überprüft, ob die Liste der Listener bereits disposed wurde.
	protected final void checkDisposed() {
		if (disposed)
			throw new DisposedException();
	}

	protected void notifyEmptyListener() {
	}

	// Liefert, ob gerade ein fire() aktiv ist.
	// Das kann z.B. für Iteratoren über die Liste benötigt werden,
	// um ConcurrentModificationExceptions zu vermeiden.
	protected final boolean isInFire() {
	    if (listenerState != 0) {
	        return true;
	    }
	    return false;
	}

	/**
	 * Begin a fire.
	 * You should check before the return value of this method.
	 * If it is not -1 you can get all valid listeners. Do NOT
	 * consider that the size() of the list will not change until endFire().
	 * @return number of listeners, -1 if already inside a beginFire()
	 */
	protected final int beginFire() {
	    // State 0 means idle, 1 means firing, and -1 means firing with null slots waiting to be
	    // purged. A nested call returns -1 and leaves the state as it is.
	    synchronized(listeners) {
            if (listenerState != 0) {
                // we are already firing
                return -1;
            }
            listenerState = 1;
            return listeners.size();
	    }
	}

	protected final void endFire() {
		synchronized (listeners) {
			if (listenerState < 0) {
		        // we have to remove all "null" entries.
		        // (deferred removal, take care to not remove news)
		        Iterator<E> iter = listeners.iterator();
		        while (iter.hasNext()) {
		        	E e = iter.next();
		        	// An entry is kept only if it is non-null and is not a disposed Disposable.
		        	// Listeners added during the fire are non-null, so they survive unless they
		        	// are disposed.
		        	if ((e != null) &&
		        		!(((e instanceof Disposable)) && ((Disposable)e).isDisposed()))
		        		continue;
		        	if (e != null)
		        		listenerCount--;
		        	iter.remove();
		        }
			    if (listeners.isEmpty())
			    	notifyEmptyListener();
		    }
		    listenerState= 0;
		}
	}


	protected boolean disposed;
	/**
	 * Every method here that changes this list holds its monitor. During a fire it may contain
	 * null slots.
	 */
	protected final ArrayList<E> listeners = new ArrayList<E>();

	// the following flag keeps track of the recursive fire state
	private int listenerState = 0;
	/**
	 * Number of live listeners, leaving out slots set to null during a fire.
	 */
	private int listenerCount = 0;
}
