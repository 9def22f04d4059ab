/*
 * Keeps its elements in ascending order as defined by the subclass's compare method, so lookups
 * can use binary search instead of a linear scan. Every query and insertion starts from bSearch,
 * which returns either the index of an equal element or an encoded insertion point. Runs of equal
 * elements are then found by walking left or right from that index. Index-based insertion and
 * search are disabled, so the order cannot be broken from outside. The constructor that copies
 * another vector sorts the copied elements with a merge sort.
 */
package de.tellara.kup.util;

/** The QuickVector class with auto-sorting. Taking
  * the elementCount size, it uses its own implementation
  * of MergeSort that uses the compare method to order
  * the elements. */


public abstract class SortedQuickVector extends QuickVector implements Cloneable {

	/**
	 * Builds a sorted copy of qv with the same capacity and element count; qv itself is not
	 * reordered.
	 */
	public SortedQuickVector(QuickVector qv)
	{
		super(qv.capacity());
		elementCount = qv.elementCount;

		if (elementCount > 0)	{
			Object[] copy = qv.copyInto(new Object[elementCount]);
			// the merge sort needs both arrays to start with the same elements
			System.arraycopy(copy, 0, elementData, 0, elementCount);
			// The copy is only scratch space; because the merge sort's final pass writes into its
			// second argument, the sorted result ends up in elementData.
			sort(copy, elementData, 0, elementCount);
		}
	}

	public SortedQuickVector(int capacity)
	{
		super(capacity);
	}
	
	/** Comparator method - to override */
	public abstract int compare(Object a, Object b);

	/** Adds the element at its sorted position, after any
	  * elements that compare equal to it. */
	public final void addElement(Object obj) {
		ensureSize(elementCount+1);

		// bSearch may return any one of several equal elements, so the loop walks right past them
		// all; with equal elements at 2 and 3 and a hit at 2, index ends at 4 and the new element
		// goes last among its equals.
		int index=bSearch(obj);
		if (index>=0) {
			while (++index < elementCount && compare(elementData[index],obj)==0);
		} else { 
			// Decodes bSearch's negative result: a return of -3 gives insertion index 2.
			index=-index-1;
		}
		super.insertElementAt(obj,index);
	}

	/** Adds an element only if not yet already contained. If added,
	  * returns true. In case of no addition, returns false. */
	public boolean addElementUnique(Object obj) {

		// A non-negative result means an equal element exists, so nothing is inserted.
		int index=bSearch(obj);
		if (index>=0) {
			return false;
		} else {
			super.insertElementAt(obj,-index-1);			
		}
	
		return true;
	}
	
	/** If the object was already contained, then the original element is
	  * replaced with the new one and the old one is returned. Otherwise,
	  * obj is added and null returned. */
	 public Object setElementUnique(Object obj) {

		int index=bSearch(obj);
		if (index>=0) {
			return super.setElementAt(obj,index);
		} else {
			super.insertElementAt(obj,-index-1);
			return null;
		}
	 }
	
	/** Test if the vector contains an equal Object. */
	public final boolean contains(Object obj) {
		if (bSearch(obj)>=0) return true;
		return false;
	}

	/** Counts the elements that compare equal to obj. */
	public final int countElements(Object obj)
	{
		// indexOf gives the first equal element, so counting forward from there covers the whole
		// run.
		int index=indexOf(obj);
		if (index<0) return 0;

		int numElements=1;
		while (++index<elementCount && compare(elementData[index],obj)==0) ++numElements;
		return numElements;
	}

	/** You may only make the Vector smaller. */
	public final void setSize(int min_elementCount) {
		// Only sizes from 0 to the current count are accepted; growing would leave unsorted slots.
		if (min_elementCount>=0 && min_elementCount<=elementCount) shrinkSize(min_elementCount);
		else throw new IllegalArgumentException();
	}
	
	/** This is a sorted collection. Therefore,
	  * no element can be inserted at a given
	  * index. This overridden method is therefore
	  * not allowed. Use addElement instead. */
	public final void insertElementAt(Object obj, int index)
	{
		throw new IllegalStateException();
	}

	/** This is a sorted collection. Therefore,
	  * no element can be set at a given index. */
	public final Object setElementAt(Object obj, int index)
	{
		throw new IllegalStateException();		
	}
	
	/** Look for the first equal object in the vector and return it's
	  * index. If obj is not contained in this vector, return -1. */
	public int indexOf(Object obj)
	{
		// bSearch can land anywhere inside a run of equals, so this walks left to the run's first
		// element.
		int index=bSearch(obj);
		if (index<0) return -1;
		else while (--index>=0 && compare(elementData[index],obj)==0);
		return index+1;
	}

	/** This call is disabled since a sorted vector cannot
	  * accept index definitions. */
	public final int indexOf(Object obj, int index)
	{
		throw new IllegalStateException();
	}

	public int lastIndexOf(Object obj)
	{
		// Mirrors indexOf, walking right to the last element of the run.
		int index=bSearch(obj);
		if (index<0) return -1;
		else while (++index<elementCount && compare(elementData[index],obj)==0);
		return index-1;
	}

	/** This call is disabled since a sorted vector cannot
	  * accept index definitions. */
	public final int lastIndexOf(Object obj, int index)
	{
		throw new IllegalStateException();
	}

	/** Removes all occurrences of the given Object and returns how
	  * many times it was contained. */
	public int removeElements(Object obj)
	{
		// After the loop, index is one past the run; with equal elements at 2, 3 and 4, index ends
		// at 5, numElements is 3, and removal starts at 5-3=2.
		int index=indexOf(obj);
		if (index<0) return 0;

		int numElements=1;
		while (++index<elementCount && compare(elementData[index],obj)==0) ++numElements;
		removeElementsAt(index-numElements,numElements);

		return numElements;
	}

	/* *************************************************
		The following section contains the implementation
		of the MergeSort algorithm.  */

	/**
	  * Perform a merge sort on the given range of the arrays. In the end
	  * destArray will hold the sorted elements of that range.
	  * @param srcArray the input array. Will be modified
	  * @param destArray a second array that needs to hold the same elements as
	  *                  srcArray in the given range. It receives the sorted result.
	  * @param start the start index from where to sort
	  * @param len the number of elements to sort
	  */
	protected final void sort(Object srcArray[],Object destArray[],int start,int len) {
		// Lengths up to 3 are sorted directly without recursing; equal elements keep their input
		// order.
		switch (len) {
		case 0: return;
	    case 1: {
	    	destArray[start]=srcArray[start];
	    } return;
	    case 2: {
	    	int i0 = start;
	    	int i1 = start+1;
	    	Object a0 = srcArray[i0];
	    	Object a1 = srcArray[i1];
	    	if (compare(a0,a1)<=0) {
	    		destArray[i0]=a0;
	    		destArray[i1]=a1;
	    	} else {
	    		destArray[i0]=a1;
	    		destArray[i1]=a0;
	    	}
	    } return;
	    case 3: {
	    	int i0 = start;
	    	int i1 = start+1;
	    	int i2 = start+2;
	    	Object a0 = srcArray[i0];
	    	Object a1 = srcArray[i1];
	    	Object a2 = srcArray[i2];
		    // A decision tree of at most three comparisons orders the three values.
		    if (compare(a0,a1)>0) {
		       if (compare(a0,a2)>0) {
		         if (compare(a1,a2)>0) {
		           destArray[i0]=a2;
		           destArray[i1]=a1;
		           destArray[i2]=a0;
		         } else {
		           destArray[i0]=a1;
		           destArray[i1]=a2;
		           destArray[i2]=a0;
		         }
		       } else {
		         destArray[i0]=a1;
		         destArray[i1]=a0;
		         destArray[i2]=a2;
		       }
		    } else {
		      if (compare(a1,a2)>0) {
		        if (compare(a0,a2)>0) {
		             destArray[i0]=a2;
		             destArray[i1]=a0;
		             destArray[i2]=a1;
		        } else {
		             destArray[i0]=a0;
		             destArray[i1]=a2;
		             destArray[i2]=a1;
		        }
		      } else {
		           destArray[i0]=a0;
		           destArray[i1]=a1;
		           destArray[i2]=a2;
		      }
		    }
	    } return;
	    default: {
		    int n1 = len/2;
		    int l2 = start + n1;
		    int n2 = len-n1;
		    int r2 = start + len;
		
		    // The array roles are swapped so that each half ends up sorted in srcArray and is then
		    // merged into destArray; this is why both arrays must start with the same elements.
		    sort(destArray,srcArray,start,n1);
		    sort(destArray,srcArray,l2,n2);

		    int l=start;
		    int l1=l;
		    int l2x=l2;
		    int j=l;

		    Object a0 = srcArray[l1];
		    Object a1 = srcArray[l2x];

		    while (true) {
		    	// Ties take the left element first, so equal elements keep their original order.
		    	if (compare(a0,a1)<=0) {
		    		destArray[j++] = a0;
		    		l1++;
		    		if (l1<l2) {
		    			a0 = srcArray[l1];
		    		} else {
		    			// When the left half runs out, a1 has been read but not yet written, so it
		    			// is stored before the rest of the right half is copied.
		    			destArray[j++] = a1;
		    			l2x++;
		    			while (l2x < r2) destArray[j++] = srcArray[l2x++]; 
		    			break;
		    		}
		    	} else {
		    		destArray[j++] = a1;
		    		l2x++;
		    		if (l2x < r2) {
		    			a1 = srcArray[l2x];
		    		} else {
		    			// Same as above for the right half running out: the pending a0 is written
		    			// first.
		    			destArray[j++] = a0;
		    			l1++;
		    			while (l1 < l2) destArray[j++] = srcArray[l1++];
		    			break;
		    		}
		    	}
		    }
	    } return;
	    }
	}

	/** Function for searching a value in the vector
	  * using the binary search. If the element is
	  * contained, return its index. If not, return
	  * -(insertion position)-1, where the insertion
	  * position is where the element would be contained. */
	protected final int bSearch(Object obj) {
	  int start=0, end=elementCount-1, mid, compared;

	  // Quick exits: an empty vector, or obj smaller than the first element, means insertion point
	  // 0; obj greater than the last element means insertion point elementCount.
	  if (end<0 || compare(elementData[0],obj)>0) return -1; 
	  if (compare(elementData[end],obj)<0) return -elementCount-1;   

	  while (start<=end) {
	    mid = (start+end) / 2; 
	    compared=compare(elementData[mid], obj);
	    if (compared<0) {   
	        start = mid + 1;
	    } else if (compared>0) {
	        end = mid - 1;
	    } else {
	        return mid;
	      }
	    }
	  // When the loop ends, start is the insertion point: for [1,3,5] and obj 4, start moves to 2,
	  // the mid value 5 is greater so end becomes 1, and the method returns -3.
	  return -start-1;

	}

}
