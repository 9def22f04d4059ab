/*
 * Holds a set of distinct languages, ordered by title and then by code, and converts between that
 * set and a comma-separated list of codes. Codes are resolved through the Language registry, so
 * codes it does not know are dropped without notice. Every mutator checks the fixed flag first: a
 * fixed set rejects changes, and its iterator refuses remove. The shared EMPTY instance is fixed
 * from the moment it is created.
 */
package de.tellara.kup.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;

public class LanguageSet
	implements Iterable<Language> {
	/**
	 * Same ordering as in LanguageMap: title first, code as tie-breaker, and a bare String
	 * compared with the code only.
	 */
	private static final class MySet extends SortedArrayList<Language> {

		MySet() {
		    super(Language.getLanguageCount());
		}

	    @Override
        protected int compare(Language elem1, Object elem2) {
	      if (elem1 == elem2)
	        return 0;
	      if (elem1 == null)
	        return 1;
	      if (elem2 == null)
	        return -1;

	      String s2;
	      if (elem2 instanceof Language) {
	        s2 = ((Language) elem2).getTitle();
	        if (s2 != null)  {
	        	String s1 = elem1.getTitle();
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
	      return Strings.compare(elem1.code, s2);
	    }
	}


	/**
    * Constant for a global empty language set.
    */
	public static final LanguageSet EMPTY = new LanguageSet(true);


	/**
    * Create a new empty set.
    */
	public LanguageSet() {
		set = new MySet();
	}

	/**
	 * Always produces a set that is fixed from the start; it is used for EMPTY.
	 */
	private LanguageSet(boolean aFixed) {
		set = new MySet();
	    fixed = true;
	}

	/**
    * Create a new set with the specified language.
    */
	public LanguageSet(Language aLanguage) {
	    this();
	    add(aLanguage);
	}

	/**
    * Create a new set with the specified languages.
    */
	public LanguageSet(Collection<Language> aLanguages) {
	    this();
	    addAll(aLanguages);
	}

	/**
    * Create a new set from an existing one.
    */
	public LanguageSet(LanguageSet aLanguageSet) {
	    this();
	    addAll(aLanguageSet);
	}

	/**
    * Create a new set with the specified language codes. The String
    * contains them comma separated.
    */
	public LanguageSet(String aLanguageCodes) {
	    this();
	    add(aLanguageCodes);
	}

	/**
    * Add a Language to the set.
    *
    * @return true, if the Language was not already in the set.
   */
	public final boolean add(Language aLanguage) {
	    // The fixed check comes first, so a fixed set throws IllegalStateException even for a null
	    // argument.
	    if (fixed)
	      throw new IllegalStateException();
	    if (aLanguage == null)
	      throw new NullPointerException();
	    return set.addUnique(aLanguage);
	}

	/**
    * Add Languages to the set. The set String contains the language codes
    * comma separated.
    */
	public final void add(String aLanguageCodes) {
	    if (fixed)
	      throw new IllegalStateException();

	    // Each token is passed unchanged to Language.getLanguage, and unknown tokens are skipped;
	    // for example, "de,xx" adds only de when xx is not registered. StringTokenizer returns no
	    // empty tokens, so "de,,en" adds de and en.
	    StringTokenizer st = new StringTokenizer(aLanguageCodes, ",");
	    while (st.hasMoreTokens()) {
	      String s = st.nextToken();
	      Language lang = Language.getLanguage(s);
	      if (lang != null)
	        add(lang);
	    }
	}

	/**
    * Add Languages to this set.
    */
	public final void addAll(LanguageSet aLanguageSet) {
	    if (fixed)
	      throw new IllegalStateException();
	    for (Language lang : aLanguageSet)
	      add(lang);
	}

	/**
    * Add Languages to this set.
    */
	public final void addAll(Collection<Language> aLanguageSet) {
	    if (fixed)
	      throw new IllegalStateException();
	    for (Language lang : aLanguageSet)
	      add(lang);
	}

	/**
    * Remove all Languages from this set.
    */
	public final void clear() {
	    if (fixed)
	      throw new IllegalStateException();
	    set.clear();
	}

	@Override
	public LanguageSet clone() {
	    return new LanguageSet(this);
	}

	/**
    * Check if the set contains the specified language.
    */
	public final boolean contains(Language aLanguage) {
		// Returns false for null, whereas add and remove throw on null.
		if (aLanguage == null)
			return false;
	    if (set.findIndexOf(aLanguage) >= 0)
	        return true;
	    else
	        return false;
	}

	@Override
	public boolean equals(Object anObject) {
	    if (anObject == this)
	      return true;
	    if (!(anObject instanceof LanguageSet))
	      return false;

	    LanguageSet ls = (LanguageSet) anObject;
	    // Equal sizes, plus every element of the other set being contained here, means both sets
	    // have the same members, whatever their order.
	    if (ls.size() != size())
	      return false;
	    for (Language l : ls) {
	      if (!contains(l))
	        return false;
	    }
	    return true;
	}

	@Override
	public int hashCode() {
	    int h = 0;
	    for (Language l : set)
	      h += (l.code == null) ? 0 : l.code.hashCode();
	    return h;
	}

	/**
    * @return A String array containing all language codes.
    */
	public final String[] getLanguageCodes() {
	    // Codes come out in the set's title-then-code order.
	    int len = set.size();
	    String[] sa = new String[len];
	    if (len > 0) {
	      for (int i = 0; i < len; i++)
	        sa[i] = set.get(i).code;
	      return sa;
	    } else {
	      return sa;
	    }
	}

	public final boolean isEmpty() {
	    return set.isEmpty();
	}

	public final boolean isFixed() {
	    return fixed;
	}

	/**
    * @return An Iterator over the Languages in this set.
    */
	public final Iterator<Language> iterator() {
	    // A fixed set wraps the iterator so remove cannot get past the fixed check.
	    if (fixed)
	      return new Iterator<Language>() {
	          Iterator<Language> iter = set.iterator();
	          public boolean hasNext() {
	            return iter.hasNext();
	          }
	          public Language next() {
	            return iter.next();
	          }
	          public void remove() {
	            throw new UnsupportedOperationException();
	          }
	        };
	    else
	      return set.iterator();

	}

	/**
    * Remove a Language from this set.
    *
    * @return true,if it was remove.
    */
	public final boolean remove(Language aLanguage) {
	    if (fixed)
	      throw new IllegalStateException();
	    if (aLanguage == null)
	      throw new NullPointerException();

	    int idx = set.findIndexOf(aLanguage);
	    if (idx < 0)
	    	return false;
	    set.remove(idx);
	    return true;
	}

	/**
    * Set a new Languages in this set. They will added to the empty set.
    */
	public final void set(String aLanguageCodes) {
	    if (fixed)
	      throw new IllegalStateException();
	    // The null check comes before clear, so a null argument leaves the current contents
	    // untouched.
	    if (aLanguageCodes == null)
	      throw new NullPointerException();
	    clear();
	    add(aLanguageCodes);
	}

	/**
    * Set this set to fix. In this state you cannot change the set.
    */
	public final void setFixed() {
	    fixed = true;
	}

	public final int size() {
	    return set.size();
	}

	/**
    * @return The first language of this set, or null if the set is empty.
    */
	public final Language toLanguage() {
	    // The element that comes first in the title-then-code ordering.
	    if (set.isEmpty())
	      return null;
	    return (Language) set.get(0);
	}

	/**
    * @return An array containing all languages.
    */
	public final Language[] toArray() {
	    return (Language[]) set.toArray(new Language[size()]);
	}

	/**
    * @return The set content as a comma separated string.
    */
	@Override
	public String toString() {
	    if (set.isEmpty())
	      return "";
	    // Appends each code followed by a comma, then cuts off the last comma; iterating de and
	    // then en builds "de,en," and returns "de,en".
	    StringBuffer sb = new StringBuffer(80);
	    for (Language lang : this)
	      sb.append(lang.code).append(',');
	    sb.setLength(sb.length() - 1);
	    return sb.toString();
	}

	private final MySet set;
	/**
	 * Once set to true, it is never cleared by this class.
	 */
	protected boolean fixed = false;
}
