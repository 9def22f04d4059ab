/*
 * ArrayList kept in the order defined by a subclass's compare, which may also take a search key
 * that is not an element. Lookups such as contains, findIndexOf and get(Object) therefore run
 * through the binary search bSearch. add inserts at the sorted position, directly after the equal
 * element the search finds, while addUnique and setUnique keep one element per key. Inserting at a
 * chosen position is refused with NoSuchMethodError, so the order cannot be broken that way.
 */
package de.tellara.kup.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public abstract class SortedArrayList<E> extends ArrayList<E> {
    public SortedArrayList() {
        super();
    }

    public SortedArrayList(int initialCapacity) {
        super(initialCapacity);
    }

    /**
     * ArrayList.addAll copies the source in its own order without re-sorting it.
     */
    public SortedArrayList(SortedArrayList<? extends E> c) {
        super(c.size());
        super.addAll(c);
    }

    public SortedArrayList(Collection<? extends E> c) {
        super(c.size());
        // This addAll inserts each element through add, so any collection ends up sorted.
        addAll(c);
    }

    /**
     * Returns a negative value when anElement sorts before the search object, zero when they
     * match, and a positive value otherwise; the second argument may be an element or a key.
     */
    protected abstract int compare(E anElement, Object aSearchObj);

    @Override
    public boolean contains(Object elem) {
        if (bSearch(elem) >= 0)
            return true;
        return false;
    }

    public int findIndexOf(Object find) {
        return bSearch(find);
    }

    public E get(Object find) {
        int idx = bSearch(find);
        if (idx < 0)
            return null;
        return get(idx);
    }

    public E getLast() {
        int idx = size() - 1;
        if (idx < 0)
            return null;
        return get(idx);
    }

    @Override
    public E set(int index, E element) {
        // An element that does not compare equal to the one at index is not stored; the given
        // element is returned and the list stays sorted.
        if (compare(element, get(index)) != 0)
            return element;
        return super.set(index, element);
    }

    @Override
    public boolean add(E newObj) {
        int actPos = bSearch(newObj);
        if (actPos < 0) {
            // A negative result encodes the insertion point; e.g. -3 means index 2.
            super.add(-(actPos + 1), newObj);
        } else {
            super.add(actPos + 1, newObj);
        }
        return true;
    }

    /**
     * Inserts newObj only if no equal element exists yet.
     * 
     * @param newObj
     * @return true if inserted, false if an equal element already existed
     */
    public boolean addUnique(E newObj) {
        int actPos = bSearch(newObj);
        if (actPos >= 0)
            return false;
        super.add(-(actPos + 1), newObj);
        return true;
    }

    /**
     * Replaces an equal element or inserts newObj.
     * 
     * @param newObj
     * @return falls newObj im Vector schon existierte, das alte Objekt, sonst null
     */
    public E setUnique(E newObj) {
        int actPos = bSearch(newObj);
        if (actPos >= 0) {
            // The found element compares equal, so set always replaces it and returns the old one.
            return set(actPos, newObj);
        }
        super.add(-(actPos + 1), newObj);
        return null;
    }

    @Override
    public void add(int index, E element) {
        // Inserting at a chosen position could break the sort order.
        throw new NoSuchMethodError();
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        ensureCapacity(size() + c.size());
        final Iterator<? extends E> iter = c.iterator();
        while (iter.hasNext()) {
            add(iter.next());
        }
        return true;
    }

    @Override
    public boolean addAll(int index, Collection c) {
        throw new NoSuchMethodError();
    }

    protected int bSearch(Object searchObj) {
        int low = 0;
        int high = size() - 1;
        while (low <= high) {
            // With duplicates, any matching index may be returned, not necessarily the first.
            final int mid = (low + high) / 2;
            final int cmp = compare(get(mid), searchObj);
            if (cmp < 0) {
                low = mid + 1;
            } else if (cmp > 0) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        // Encodes the insertion point low as -(low+1), which is negative even for low 0; e.g.
        // searching 25 in [10, 20, 30] ends with low 2 and returns -3.
        return -(low + 1);
    }
}
