/*
 * Keeps elements in a singly linked list ordered by ascending time in milliseconds, with each
 * element, compared by equals, present at most once. An element becomes due once its time is not
 * later than a given cutoff, and the list hands out only the head when it is due. add inserts in
 * time order after any entries with the same time, and it replaces an equal element that has an
 * earlier time. Because the list stays ordered, peek and get only need to look at the head, which
 * always holds the earliest element. All list access is synchronized on the instance. close
 * empties the list and makes add, peek, get and remove throw ClosedException until reinit reopens
 * it.
 */
package de.tellara.kup.util;

public final class TimeMillisList<E>
{
    /**
     * One list node. next is its only link, so unlinking a node needs its predecessor, which is
     * why the walks below track prevEntry.
     */
    private static class Entry<E>
    {
        Entry<E> next;
        final long timeMillis;
        final E element;

        Entry(long aTimeMillis, E anElement)
        {
            this.timeMillis = aTimeMillis;
            this.element = anElement;
        }
    }

    public static class ClosedException extends Exception
    {
        public ClosedException()
        {
            super("TimeMillisList closed");
        }
    }

    /**
     * Head of the list: the entry with the smallest time, or null when the list is empty.
     */
    private Entry<E> firstEntry;
    /**
     * volatile so that isClosed can read it without taking the lock.
     */
    private volatile boolean closed = false;
    /**
     * Number of entries, updated by every insert and unlink.
     */
    private int count = 0;

    public synchronized void close()
    {
        if (this.closed) {
            return;
        }
        this.closed = true;
        this.count = 0;
        // Dropping the head reference discards all entries at once.
        if (this.firstEntry != null) {
            this.firstEntry = null;
        }
        else {
            this.notifyAll();
        }
    }

    public synchronized void reinit()
    {
        this.firstEntry = null;
        this.closed = false;
        this.count = 0;
    }

    public synchronized void add(long aTimeMillis, E anElement) throws ClosedException
    {
        if (this.closed) {
            throw new ClosedException();
        }
        // Negative times are rejected here and in peek and get, so every stored time is zero or
        // more.
        if (aTimeMillis < 0) {
            throw new IllegalArgumentException();
        }
        if (anElement == null) {
            throw new NullPointerException();
        }

        Entry<E> prevEntry, actEntry;
        prevEntry = null;
        actEntry = this.firstEntry;

        if (this.firstEntry != null) {
            // An equal element with the same or a later time wins; an earlier one is dropped.
            while (actEntry != null) {
                if (actEntry.element.equals(anElement)) {
                    // Example: with the list (5,a),(9,b), add(3,a) returns here and leaves the
                    // list unchanged, while add(7,a) unlinks (5,a) and then inserts the new entry
                    // before (9,b).
                    if (actEntry.timeMillis >= aTimeMillis) {
                        return;
                    }
                    // prevEntry is not advanced after an unlink, so it still points at the node
                    // before the next one checked.
                    if (prevEntry != null) {
                        prevEntry.next = actEntry.next;
                    }
                    else {
                        this.firstEntry = actEntry.next;
                    }
                    this.count -= 1;
                } else {
                    prevEntry = actEntry;
                }
                actEntry = actEntry.next;
            }
            // Find the insertion point to keep the list ordered by time.
            prevEntry = null;
            actEntry = this.firstEntry;
            // Using <= places the new entry after all entries with the same time, so entries with
            // equal times come out in insertion order.
            while ((actEntry != null) && (actEntry.timeMillis <= aTimeMillis)) {
                prevEntry = actEntry;
                actEntry = actEntry.next;
            }
        }

        // When the list was empty, both cursors are still null, so the new entry becomes the head.
        Entry<E> newEntry = new Entry<E>(aTimeMillis, anElement);
        newEntry.next = actEntry;
        if (prevEntry != null) {
            prevEntry.next = newEntry;
        }
        else {
            this.firstEntry = newEntry;
        }
        this.count += 1;
    }

    public boolean isClosed()
    {
        return this.closed;
    }

    public synchronized E peek(long aTimeMillis) throws ClosedException
    {
        if (this.closed) {
            throw new ClosedException();
        }
        if (aTimeMillis < 0) {
            throw new IllegalArgumentException();
        }
        // Only the head is checked: since the list is ordered, no later entry can be due if the
        // head is not.
        if ((this.firstEntry != null) && (this.firstEntry.timeMillis <= aTimeMillis)) {
            return this.firstEntry.element;
        }
        return null;
    }

    public synchronized E get(long aTimeMillis) throws ClosedException
    {
        if (this.closed) {
            throw new ClosedException();
        }
        if (aTimeMillis < 0) {
            throw new IllegalArgumentException();
        }
        // Unlinks and returns the head when it is due; returns null when it is not due or the list
        // is empty.
        if ((this.firstEntry != null) && (this.firstEntry.timeMillis <= aTimeMillis)) {
            Entry<E> e = this.firstEntry;
            this.firstEntry = this.firstEntry.next;
            this.count -= 1;
            return e.element;
        }
        return null;
    }

    public synchronized E get() throws ClosedException
    {
        // This synchronized method calls the synchronized get(long) and reenters the same monitor,
        // which Java allows.
        return this.get(SystemTime.getCurrentTimeMillis());
    }

    /**
     * Removes the first equal element only; add keeps elements unique, so there is at most one.
     */
    public synchronized boolean remove(E anElement) throws ClosedException
    {
        if (this.closed) {
            throw new ClosedException();
        }
        if (anElement == null) {
            throw new NullPointerException();
        }
        Entry<E> prevEntry, actEntry;
        prevEntry = null;
        actEntry = this.firstEntry;
        if (actEntry == null) {
            return false;
        }
        // The head has no predecessor, so it is handled before the loop.
        if (actEntry.element.equals(anElement)) {
            this.firstEntry = actEntry.next;
            this.count -= 1;
            return true;
        }
        prevEntry = actEntry;
        actEntry = actEntry.next;
        while (actEntry != null) {
            if (actEntry.element.equals(anElement)) {
                prevEntry.next = actEntry.next;
                this.count -= 1;
                return true;
            }
            prevEntry = actEntry;
            actEntry = actEntry.next;
        }
        return false;
    }

    public int getCount()
    {
        return this.count;
    }

}
