/*
 * Maps languages to values, keeping the entries in a list ordered by language title and then by
 * code. get, put, remove and contains all search with findIndexOf, passing the Language itself as
 * the key. Storing a null value removes the key. After setFixed, every mutator throws
 * IllegalStateException and the iterator refuses remove.
 */
package de.tellara.kup.util;

import java.util.Iterator;

/**
 * Map with Languages as key.
 */
public final class LanguageMap<E>
	implements Iterable<LanguageMap.Entry<E>> {
	/**
	 * Compares an entry's language with another entry, a Language, or a bare String code. For
	 * languages, titles decide first and codes break ties; for example, titles "Deutsch" and
	 * "English" order by title, and only equal titles fall through to the codes. A String key is
	 * compared with the code alone.
	 */
	private static final class MyMap<E>
        extends SortedArrayList<Entry<E>> {

		MyMap() {
		    super(Language.getLanguageCount());
		}

	    @Override
        protected int compare(Entry<E> elem1, Object elem2) {
	      if (elem1 == elem2)
	        return 0;
	      if (elem1 == null)
	        return 1;
	      if (elem2 == null)
	        return -1;

	      if (elem2 instanceof LanguageMap.Entry)
	    	  elem2 = ((LanguageMap.Entry<?>)elem2).getLanguage();
	      String s2;
	      if (elem2 instanceof Language) {
	        s2 = ((Language) elem2).getTitle();
	        if (s2 != null)  {
	        	String s1 = elem1.getLanguage().getTitle();
	        	if (s1 != null)  {
	        		int cmp = Strings.compare(s1, s2);
	        		if (cmp != 0)
	        			return cmp;
	        	}
	        }
	        s2 = ((Language) elem2).code;
	      } else {
	        s2 = (String) elem2;
	      }
	      return Strings.compare(elem1.getLanguage().code, s2);
	    }

	    /**
	     * Makes the inherited modCount reachable so that put can record an in-place value change,
	     * which leaves the list structure unchanged.
	     */
	    void incrementModCount() {
	    	modCount++;
	    }
	}


	/**
	 * Map Entry
	 */
	public static final class Entry<E> {
		Entry(Language aLanguage, E aValue) {
		    language = aLanguage;
		    value = aValue;
		}

		public Language getLanguage() {
			return language;
		}

		public E getValue() {
			return value;
		}

		private Language language;
		private E value;
	}


	/**
	 * Create a new empty map.
	 */
	public LanguageMap() {
		map = new MyMap<E>();
	}

	/**
     * Create a new map from an existing one.
     */
	public LanguageMap(LanguageMap<E> aLanguageMap) {
		// Copies entry by entry through put, so the copy is never fixed, even when the source is.
		this();
		for (Entry<E> e : aLanguageMap)
			put(e.getLanguage(), e.getValue());
	}

	/**
	 * Values are shared with the original, not duplicated.
	 */
	@Override
	public LanguageMap<E> clone() {
		return new LanguageMap<E>(this);
	}

	/**
	 * Check if the map contains the specified language.
	 */
	public boolean contains(Language aLanguage) {
		// A null language throws here instead of returning false, unlike LanguageSet.contains.
		if (aLanguage == null)
			throw new NullPointerException();
		if (map.findIndexOf(aLanguage) >= 0)
			return true;
		else
			return false;
	}

	public E get(Language aLanguage) {
	    if (aLanguage == null)
	      throw new NullPointerException();
		int idx = map.findIndexOf(aLanguage);
		if (idx < 0)
			return null;
		else
			return map.get(idx).getValue();
	}

	public boolean isEmpty() {
		return map.isEmpty();
	}

	public boolean isFixed() {
	    return fixed;
	}

	/**
	 * @return An Iterator over the Entries of this map.
	 */
	public Iterator<Entry<E>> iterator() {
	    // A fixed map wraps the iterator so remove cannot get past the fixed check; a map that is
	    // not fixed returns the list's own iterator.
	    if (fixed)
	      return new Iterator<Entry<E>>() {
	          Iterator<Entry<E>> iter = map.iterator();
	          public boolean hasNext() {
	            return iter.hasNext();
	          }
	          public Entry<E> next() {
	            return iter.next();
	          }
	          public void remove() {
	            throw new UnsupportedOperationException();
	          }
	        };
	    else
	    	return map.iterator();
	}

	public E put(Language aLanguage, E aValue) {
	    // A null value means removal, so the null-key and fixed checks of remove apply as well.
	    if (aValue == null)
	      return remove(aLanguage);
	    if (aLanguage == null)
	      throw new NullPointerException();
	    if (fixed)
	      throw new IllegalStateException();

		// For an existing key, the value is swapped inside the entry and the old value is
		// returned; otherwise a new entry is added and null is returned.
		int idx = map.findIndexOf(aLanguage);
		if (idx >= 0)  {
			Entry<E> e = map.get(idx);
			E old = e.value;
			e.value = aValue;
		    map.incrementModCount();
			return old;
		} else {
			map.add(new Entry<E>(aLanguage, aValue));
			return null;
		}
	}

	public E remove(Language aLanguage) {
	    if (aLanguage == null)
	    	throw new NullPointerException();
	    if (fixed)
	    	throw new IllegalStateException();

	    int idx = map.findIndexOf(aLanguage);
		if (idx < 0)
			return null;
		else
			return map.remove(idx).getValue();
	}

	public void clear() {
	    if (fixed)
	        throw new IllegalStateException();
	    map.clear();
	}

	/**
	 * Set this map to fix. In this state you cannot change the map.
	 */
	public void setFixed() {
		fixed = true;
	}

	public int size() {
		return map.size();
	}



	private final MyMap<E> map;
	/**
	 * Once set to true, it is never cleared.
	 */
	private boolean fixed = false;
}
