/*
 * Provides static string helpers: null-aware ordering and equality across String and
 * StringBuilder, hex parsing, escaping and de-escaping of control characters, delimiter-joined
 * list conversion and parsing, random alphanumeric strings, and shared constant strings. The
 * comparison overloads share one rule set: two nulls are equal, and a single null sorts after any
 * value. The join and parse methods all pass through checkDelimiter before any other check, so a
 * bad delimiter throws even on null input. The only shared mutable state is the lazily created
 * random generator, which generate locks while it builds each string. Iterator walks a single
 * string char by char, and SortedList orders strings the same way compare does.
 */
package de.tellara.kup.util;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.StringTokenizer;

/**
 * <p class="description">
 * Utility class for {@link String}s
 * </p>
 */
public final class Strings
{

	/**
	 * <b>Description</b><br>Iterator over the characters of a {@link String}.
	 */
	public static final class Iterator
	{
		
		/**
		 * Holds the string that next and peekNext walk. A null string behaves like an empty one:
		 * hasNext is false and both readers throw NoSuchElementException.
		 */
		private final String s;
		/**
		 * Position of the next char to return, starting at 0. Only next advances it, so peekNext
		 * followed by next yields the same char twice.
		 */
		private int index;
			
		public Iterator(String aString)
		{
			this.s = aString;
		}
				
		public boolean hasNext()
		{
			if ((s != null) && (index < s.length()))
			{
				return true;
			}
			return false;
		}
		
		/**
		 * Returns the char at index and then advances. Once index reaches the length, every call
		 * throws NoSuchElementException instead of returning a sentinel.
		 */
		public char next()
		{
			if ((s != null) && (index < s.length()))
			{
				return s.charAt(index++);
			}
			
			throw new NoSuchElementException();
		}
		
		public char peekNext()
		{
			if ((s != null) && (index < s.length()))
			{
				return s.charAt(index);
			}
			
			throw new NoSuchElementException();
		}
		
	}
	
	/**
	 * <b>Description</b><br>Simple sort {@link SortedArrayList} for {@link String}s that sorts in natural ascending order.
	 */
	public static final class SortedList extends SortedArrayList<String>
	{
		
		/**
		 * Orders the elements for SortedArrayList. null sorts after every non-null string and two
		 * nulls compare equal. The second argument is typed Object and cast to String, so any
		 * other type throws ClassCastException. For non-null values the result is
		 * String.compareTo's, e.g. "a" against "b" gives -1.
		 */
		@Override
		protected int compare(String elem1, Object elem2)
		{
			if (elem1 == null)
			{
				return (elem2 == null) ? 0 : 1;
			}
			
			if (elem2 == null)
			{
				return -1;
			}
			
			return Strings.compare(elem1, (String)elem2);
		}
		
	}

	public static final String EMPTY = "";
	public static final String SPACE = " ";
	public static final String COMMA = ",";
	public static final String COLON = ":";
	public static final String SEMICOLON = ";";
	public static final String DOT = ".";
	public static final String DOTDOT = "..";
	public static final String MINUS = "-";
	public static final String UNDERLINE = "_";
	public static final String AMP = "&";
	public static final String LT = "<";
	public static final String GT = ">";
	
	public static final String TRUE = Boolean.toString(true);
	public static final String FALSE = Boolean.toString(false);
	
	public static final String LEFT = "left";
	public static final String RIGHT = "right";
	
	public static final String ON = "on";
	public static final String OFF = "off";
	public static final String YES = "yes";
	public static final String NO = "no";
	
	public static final String ZERO = "0";
	public static final String ONE = "1";
	public static final String TWO = "2";
	public static final String THREE = "3";
	public static final String FOUR = "4";
	public static final String FIVE = "5";
	public static final String SIX = "6";
	public static final String SEVEN = "7";
	public static final String EIGHT = "8";
	public static final String NINE = "9";
	public static final String TEN = "10";
	public static final String MINUS_ONE = "-1";
	
	public static final String PI = "pi";
	
	public static final String E = "e";
	
	public static final String EXCLAMATIONMARK = "!";
	
	public static final String ASTERISK = "*";
	
	public static final String NEWLINE = "\n";

	public static final String SLASH = "/";
	public static final String SLASHSLASH = "//";
	public static final String BACKSLASH = "\\";

	public static final String INVALID = "???";

	/**
	 * Each char's position equals its hex digit value, so HEX_CHARS.charAt(11) is 'B'. Only upper
	 * case letters appear.
	 */
	public static final String HEX_CHARS = "0123456789ABCDEF";
	
	public static final String UTF8 = "UTF-8";
	public static final String XML = "xml";
	/**
	 * Built from XML, so it reads ".xml".
	 */
	public static final String XML_SUFFIX = "." + XML;
	
	/**
	 * Shared zero-length arrays; parseStringList returns EMPTY_ARRAY itself. A zero-length array
	 * has no slots to change, so one instance serves every caller.
	 */
	public static final String[] EMPTY_ARRAY = new String[0];
	public static final String[][] EMPTY_ARRAY_ARRAY = new String[0][];

	/**
	 * Precomputed Strings of 0 to 19 spaces, indexed by their length.
	 */
	public static final String[] SPACES = new String[] { 
		Strings.EMPTY, 
		Strings.SPACE, 
		Strings.SPACE + Strings.SPACE, 
		Strings.SPACE + Strings.SPACE + Strings.SPACE,
		Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE,
		Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE,
		Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE,
		Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE,
		Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE,
		Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE,
		Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE,
		Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE,
		Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE,
		Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE,
		Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE,
		Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE,
		Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE,
		Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE,
		Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE,
		Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE + Strings.SPACE
	};
	
	/**
	 * Returns the specified amount of spaces.
	 * 
	 * @param aCount - the amount of spaces to return
	 * 
	 * @return the specified amount of spaces, or null if <i>aCount</i> is negative
	 */
	public static String getSpaces(int aCount)
	{
		// A negative count yields null rather than an empty string, so callers must handle null.
		if (aCount < 0)
		{
			return null;
		}
		else if (aCount < SPACES.length)
		{
			// Counts 0 to 19 return the shared precomputed instance, e.g. getSpaces(3) returns
			// SPACES[3] without allocating.
			return SPACES[aCount];
		}
		else
		{
			// From 20 upward a new string is built on each call. Capacity aCount fits exactly,
			// e.g. 25 appends 25 spaces.
			StringBuilder sb = new StringBuilder(aCount);
			
			while(aCount-- > 0)
			{
				sb.append(' ');
			}
			
			return sb.toString();
		}
	}
	
	/**
	 * Compares two CharSequences lexicographically with {@link String#compareTo(String)} semantics.
	 * CharSequences can have different lengths. null is sorted after any non-null value.
	 * 
	 * @param s1 - the first CharSequence to compare
	 * @param s2 - the second CharSequence to compare
	 * 
	 * @return an (integer) value greater then (<b>&gt;</b>) zero if <i>s1</i> > <i>s2</i>, 
	 *         or smaller (<b>&lt;</b>) than zero if <i>s1</i> < <i>s2</i>, or 0 if <i>s1</i> == <i>s2</i> 
	 *         (including that both CharSequences are null)
	 */
	public static int compare(String s1, String s2)
	{
		// The reference check returns 0 for the same instance and for two nulls before any null
		// test.
		if (s1 == s2)
		{
			return 0;
		}
		
		// null sorts after any non-null value, so a null s1 against "a" gives 1, and "a" against
		// null gives -1 below.
		if (s1 == null)
		{
			return 1;
		}
		
		if (s2 == null)
		{
			return -1;
		}
			 
		// Unlike the StringBuilder overloads, this returns String.compareTo's raw value, which can
		// have any magnitude: "a" against "c" gives -2.
		return s1.compareTo(s2);
	}
	
	/**
	 * Compares two CharSequences lexicographically with {@link String#compareTo(String)} semantics.
	 * CharSequences can have different lengths.
	 * 
	 * @param sb1 - the first CharSequence to compare
	 * @param s2 - the second CharSequence to compare
	 * 
	 * @return an (integer) value greater then (<b>&gt;</b>) zero if <i>sb1</i> > <i>s2</i>, 
	 *         or smaller (<b>&lt;</b>) than zero if <i>sb1</i> < <i>s2</i>, or 0 if <i>sb1</i> == <i>s2</i> 
	 *         (including that both CharSequences are null)
	 */
	public static int compare(StringBuilder sb1, String s2)
	{
		// Swaps the arguments into compare(String, StringBuilder) and negates the result, so the
		// null order is kept. A null sb1 against "x" gives -(-1) = 1, still sorting the null last,
		// and two nulls give -0 = 0.
		return -compare(s2, sb1);
	}
	
	/**
	 * Compares two CharSequences lexicographically with {@link String#compareTo(String)} semantics.
	 * CharSequences can have different lengths.
	 * 
	 * @param s1 - the first CharSequence to compare
	 * @param sb2 - the second CharSequence to compare
	 * 
	 * @return an (integer) value greater then (<b>&gt;</b>) zero if <i>s1</i> > <i>sb2</i>, 
	 *         or smaller (<b>&lt;</b>) than zero if <i>s1</i> < <i>sb2</i>, or 0 if <i>s1</i> == <i>sb2</i> 
	 *         (including that both CharSequences are null)
	 */
	public static int compare(String s1, StringBuilder sb2)
	{
		// A String and a StringBuilder can't be the same instance, so two nulls are handled here.
		// Both null gives 0; only s1 null gives 1.
		if (s1 == null)
		{
			return (sb2 != null) ? 1 : 0;
		}
		
		if (sb2 == null)
		{
			return -1;
		}
		
	  int len1 = s1.length();
	  int len2 = sb2.length();
	  // Only the common prefix is compared char by char, and the first differing UTF-16 unit
	  // decides. "abd" against "abc" returns 1 at index 2.
	  int end = Math.min(len1, len2);
	
	  for (int i = 0; i < end; i++)
	  {
      char c1 = s1.charAt(i);
      char c2 = sb2.charAt(i);
    	
	    if (c1 < c2)
	    {
	      return -1;
	    }
	    else if (c1 > c2)
	    {
	      return 1;
	    }
	  }
	  
	  // When one is a prefix of the other, length decides: "ab" against "abc" gives -1. This
	  // overload always returns -1, 0 or 1, never a char difference.
	  if (len1 < len2)
    {
    	return -1;
    }
    else if (len1 > len2)
    {
    	return 1;
    }
    
    return 0;
	}

	/**
	 * Compares two CharSequences lexicographically with {@link String#compareTo(String)} semantics.
	 * CharSequences can have different lengths.
	 * 
	 * @param sb1 - the first CharSequence to compare
	 * @param sb2 - the second CharSequence to compare
	 * 
	 * @return an (integer) value greater then (<b>&gt;</b>) zero if <i>sb1</i> > <i>sb2</i>, 
	 *         or smaller (<b>&lt;</b>) than zero if <i>sb1</i> < <i>sb2</i>, or 0 if <i>sb1</i> == <i>sb2</i> 
	 *         (including that both CharSequences are null)
	 */
	public static int compare(StringBuilder sb1, StringBuilder sb2)
	{
		// The same instance, including two nulls, is equal without reading any contents.
		if (sb1 == sb2)
		{
			return 0;
		}
		
		if (sb1 == null)
		{
			return 1;
		}
		
		if (sb2 == null)
		{
			return -1;
		}
		
	  // Uses the same prefix-then-length rule as compare(String, StringBuilder) and returns only
	  // -1, 0 or 1. "abc" against "ab" gives 1 from the length test.
	  int len1 = sb1.length();
	  int len2 = sb2.length();
	  int end = Math.min(len1, len2);
	
	  for (int i = 0; i < end; i++)
	  {
      char c1 = sb1.charAt(i);
      char c2 = sb2.charAt(i);
    	
	    if (c1 < c2)
	    {
	      return -1;
	    }
	    else if (c1 > c2)
	    {
	      return 1;
	    }
	  }
	  
	  if (len1 < len2)
    {
    	return -1;
    }
    else if (len1 > len2)
    {
    	return 1;
    }
    
    return 0;
	}

	/**
	 * Compares two CharSequences lexicographically with {@link String#compareToIgnoreCase(String)} semantics.
	 * CharSequences can have different lengths.
	 * 
	 * @param s1 - the first CharSequence to compare
	 * @param s2 - the second CharSequence to compare
	 * 
	 * @return an (integer) value greater then (<b>&gt;</b>) zero if <i>s1</i> > <i>s2</i>, 
	 *         or smaller (<b>&lt;</b>) than zero if <i>s1</i> < <i>s2</i>, or 0 if <i>s1</i> == <i>s2</i> 
	 *         (including that both CharSequences are null)
	 */
	public static int compareIgnoreCase(String s1, String s2)
	{
		// Null order matches compare: the same instance or two nulls give 0, and a lone null sorts
		// last.
		if (s1 == s2)
		{
			return 0;
		}
		
		if (s1 == null)
		{
			return 1;
		}
		
		if (s2 == null)
		{
			return -1;
		}
		
		// Delegates to String.compareToIgnoreCase, so the magnitude here is not limited to 1.
		return s1.compareToIgnoreCase(s2);
	}
	
	/**
	 * Compares two CharSequences lexicographically with {@link String#compareToIgnoreCase(String)} semantics.
	 * CharSequences can have different lengths.
	 * 
	 * @param sb1 - the first CharSequence to compare
	 * @param s2 - the second CharSequence to compare
	 * 
	 * @return an (integer) value greater then (<b>&gt;</b>) zero if <i>sb1</i> > <i>s2</i>, 
	 *         or smaller (<b>&lt;</b>) than zero if <i>sb1</i> < <i>s2</i>, or 0 if <i>sb1</i> == <i>s2</i> 
	 *         (including that both CharSequences are null)
	 */
	public static int compareIgnoreCase(StringBuilder sb1, String s2)
	{
		// Swaps the arguments and negates, as compare(StringBuilder, String) does. A nonzero
		// per-char result comes back with its sign flipped to match the caller's order.
		return -compareIgnoreCase(s2, sb1);
	}
	
	/**
	 * Compares two CharSequences lexicographically with {@link String#compareToIgnoreCase(String)} semantics.
	 * CharSequences can have different lengths.
	 * 
	 * @param s1 - the first CharSequence to compare
	 * @param sb2 - the second CharSequence to compare
	 * 
	 * @return an (integer) value greater then (<b>&gt;</b>) zero if <i>s1</i> > <i>sb2</i>, 
	 *         or smaller (<b>&lt;</b>) than zero if <i>s1</i> < <i>sb2</i>, or 0 if <i>s1</i> == <i>sb2</i> 
	 *         (including that both CharSequences are null)
	 */
	public static int compareIgnoreCase(String s1, StringBuilder sb2)
	{
		if (s1 == null)
		{
			return (sb2 != null) ? 1 : 0;
		}
		
		if (sb2 == null)
		{
			return -1;
		}
		
	  int len1 = s1.length();
	  int len2 = sb2.length();
	  int end = Math.min(len1, len2);

	  for (int i = 0; i < end; i++)
	  {
	    // The first nonzero result of Characters.compareIgnoreCase is returned unchanged. Only the
	    // length tie-break below is limited to -1 or 1.
	    int cmp = Characters.compareIgnoreCase(s1.charAt(i), sb2.charAt(i));
	    
	    if (cmp != 0)
	    {
	      return cmp;
	    }
	  }
	  
	  if (len1 < len2)
    {
    	return -1;
    }
    else if (len1 > len2)
    {
    	return 1;
    }
    
    return 0;
	}
	
	/**
	 * Compares two CharSequences lexicographically with {@link String#compareToIgnoreCase(String)} semantics.
	 * CharSequences can have different lengths.
	 * 
	 * @param sb1 - the first CharSequence to compare
	 * @param sb2 - the second CharSequence to compare
	 * 
	 * @return an (integer) value greater then (<b>&gt;</b>) zero if <i>sb1</i> > <i>sb2</i>, 
	 *         or smaller (<b>&lt;</b>) than zero if <i>sb1</i> < <i>sb2</i>, or 0 if <i>sb1</i> == <i>sb2</i> 
	 *         (including that both CharSequences are null)
	 */
	public static int compareIgnoreCase(StringBuilder sb1, StringBuilder sb2)
	{
		if (sb1 == sb2)
		{
			return 0;
		}
		
		if (sb1 == null)
		{
			return 1;
		}
		
		if (sb2 == null)
		{
			return -1;
		}
		
	  int len1 = sb1.length();
	  int len2 = sb2.length();
	  int end = Math.min(len1, len2);

	  for (int i = 0; i < end; i++)
	  {
	    // Applies the same per-char rule as the String and StringBuilder overload. Only after a
	    // fully equal prefix does the length decide.
	    int cmp = Characters.compareIgnoreCase(sb1.charAt(i), sb2.charAt(i));
	    
	    if (cmp != 0)
	    {
	      return cmp;
	    }
	  }
	  
	  if (len1 < len2)
    {
    	return -1;
    }
    else if (len1 > len2)
    {
    	return 1;
    }
    
    return 0;
	}

	/**
	 * Compares two CharSequences with {@link String#equals(Object)} semantics.
	 * CharSequences must have the same length to be equal.
	 * 
	 * @param s1 - the first CharSequence to compare
	 * @param s2 - the second CharSequence to compare
	 * 
	 * @return <b>true</b> if both CharSequences are equal (including that both CharSequences are null),
	 *         otherwise <b>false</b>
	 */
	public static boolean equals(String s1, String s2)
	{
		// Two nulls or one shared instance are equal; exactly one null is unequal.
		if (s1 == s2)
		{
			return true;
		}
		else if ((s1 == null) || (s2 == null))
		{
			return false;
		}
		  
	  return s1.equals(s2);
	}
	
	/**
	 * Compares two CharSequences with {@link String#equals(Object)} semantics.
	 * CharSequences must have the same length to be equal.
	 * 
	 * @param sb1 - the first CharSequence to compare
	 * @param s2 - the second CharSequence to compare
	 * 
	 * @return <b>true</b> if both CharSequences are equal (including that both CharSequences are null),
	 *         otherwise <b>false</b>
	 */
	public static boolean equals(StringBuilder sb1, String s2)
	{
		// Equality is symmetric, so the arguments are only swapped, without negation.
		return equals(s2, sb1);
	}
	
	/**
	 * Compares two CharSequences with {@link String#equals(Object)} semantics.
	 * CharSequences must have the same length to be equal.
	 * 
	 * @param s1 - the first CharSequence to compare
	 * @param sb2 - the second CharSequence to compare
	 * 
	 * @return <b>true</b> if both CharSequences are equal (including that both CharSequences are null),
	 *         otherwise <b>false</b>
	 */
	public static boolean equals(String s1, StringBuilder sb2)
	{
		  if (s1 == null)
		  {
		  	if (sb2 == null)
		  	{
		  		return true;
		  	}
				
			  return false;
		  }
		  
		  if (sb2 == null)
		  {
		  	return false;
		  }
			 
		  int len1 = s1.length();
		  int len2 = sb2.length();
		  
		  // Different lengths give false before any char is read, e.g. "ab" against a builder
		  // holding "abc".
		  if (len1 != len2)
		  {
		  	return false; 
		  }

	    // Compares exact UTF-16 units, case-sensitive, and stops at the first mismatch.
	    for (int i = 0; i < len1; i++)
	    {
	      char c1 = s1.charAt(i);
	      char c2 = sb2.charAt(i);
	      
	      if (c1 != c2)
	      {
	        return false;
	      }
	    }

	    return true;
	}

	/**
	 * Compares two CharSequences with {@link String#equals(Object)} semantics.
	 * CharSequences must have the same length to be equal.
	 * 
	 * @param sb1 - the first CharSequence to compare
	 * @param sb2 - the second CharSequence to compare
	 * 
	 * @return <b>true</b> if both CharSequences are equal (including that both CharSequences are null),
	 *         otherwise <b>false</b>
	 */
	public static boolean equals(StringBuilder sb1, StringBuilder sb2)
	{
	  // Unlike the String overload, there is no reference shortcut, so the same instance still
	  // runs the loop. Two nulls give true and a single null gives false.
	  if (sb1 == null)
	  {
	  	if (sb2 == null)
	  	{
	  		return true;
	  	}
			
		  return false;
	  }
	  
	  if (sb2 == null)
	  {
	  	return false;
	  }

	  int len1 = sb1.length();
	  int len2 = sb2.length();
	  
	  if (len1 != len2)
	  {
	  	return false; 
	  }

    for (int i = 0; i < len1; i++)
    {
      char c1 = sb1.charAt(i);
      char c2 = sb2.charAt(i);
      
      if (c1 != c2)
      {
        return false;
      }
    }

    return true;
	}

	/**
	 * Checks a char array and a String for equal content.
	 * 
	 * @param aCharArray1 - the char array to compare
	 * @param aString2 - the String to compare
	 * 
	 * @return the result of {@link Characters#equals(String, char[])}
	 */
	public static boolean equals(char[] aCharArray1, String aString2)
	{
		 // The parameters are reversed to fit Characters.equals(String, char[]); null handling is
		 // whatever that method does.
		 return Characters.equals(aString2, aCharArray1);
	}
	
	/**
	 * Checks a String and a char array for equal content.
	 * 
	 * @param aString1 - the String to compare
	 * @param aCharArray2 - the char array to compare
	 * 
	 * @return the result of {@link Characters#equals(String, char[])}
	 */
	public static boolean equals(String aString1, char[] aCharArray2)
	{
		 return Characters.equals(aString1, aCharArray2);
	}

	/**
	 * Returns anErrorValue for null and for strings longer than 8 chars, the most hex digits an
	 * int holds. The empty string reaches the loop with length 0 and yields 0.
	 */
	public static int toIntHexValue(String aString, int anErrorValue)
	{
		if (aString == null)
		{
			return anErrorValue;
		}
		
		int len = aString.length();
		
		if (len > 8)
		{
			return anErrorValue;
		}
		
		return toIntHexValue(aString, 0, len, anErrorValue);
	}

	/**
	 * Parses aLength hex digits from anIndex, most significant first, shifting the total left 4
	 * bits per digit. "1A" gives 1, then (1<<4)+10 = 26, and "FFFFFFFF" sets the sign bit and
	 * yields -1. The range isn't checked against the string, so reading past its end throws
	 * StringIndexOutOfBoundsException from charAt, and a length of 0 or less returns 0.
	 */
	public static int toIntHexValue(String aString, int anIndex, int aLength, int anErrorValue)
	{
		if ((aString == null) || (aLength > 8))
		{
			return anErrorValue;
		}
		
		int i;
		int value = 0;

		while(aLength-- > 0)
		{
			// Any char for which Characters.toHexValue returns a negative value ends the whole
			// parse with anErrorValue, even after valid digits.
			i = Characters.toHexValue(aString.charAt(anIndex++));
			
			if (i < 0)
			{
				return anErrorValue;
			}
			
			value = (value << 4) + i;
		}
		
		return value;
	}

	public static long toLongHexValue(String aString, long anErrorValue)
	{
		if (aString == null)
		{
			return anErrorValue;
		}
		
		int len = aString.length();
		
		// 16 hex digits fill a long, so longer strings go straight to anErrorValue.
		if (len > 16)
		{
			return anErrorValue;
		}
		
		return toLongHexValue(aString, 0, len, anErrorValue);
	}
	
	/**
	 * Uses the same scheme as the int version on 64 bits. "FF" gives 15, then (15<<4)+15 = 255,
	 * and 16 digits starting with 8 to F give a negative long.
	 */
	public static long toLongHexValue(String aString, int anIndex, int aLength, long anErrorValue)
	{
		if ((aString == null) || (aLength > 16))
		{
			return anErrorValue;
		}
		
		int i;
		long value = 0;

		while(aLength-- > 0)
		{
			i = Characters.toHexValue(aString.charAt(anIndex++));
			
			if (i < 0)
			{
				return anErrorValue;
			}
			
			value = (value << 4) + (long)i;
		}
		
		return value;
	}

	/**
	 * Returns null if the specified String is empty ("" or null).
	 * 
	 * @param aString - the String to check
	 * 
	 * @return null if the specified String is empty ("" or null), otherwise the String itself
	 */
	public static String emptyToNull(String aString)
	{
		// Both null and "" become null. A string of only spaces is not empty and is returned as it
		// is.
		if ((aString == null) || (aString.isEmpty()))
		{
			return null;
		}
		
		return aString;
	}
	
	/**
	 * Checks if the specified String is a valid Java identifier.
	 * This is the case if the String is not empty, its first character is a valid Java identifier start
	 * and all following character are valid Java Identifier parts.
	 *  
	 * @param aString - the String to check
	 * 
	 * @return true if the specified String is a valid Java identifier, otherwise false         
	 */
	public static boolean isJavaIdentifier(String aString)
	{
		// Null or empty is never an identifier.
		if ((aString == null) 			||
			(aString.isEmpty()))
		{
			return false;
		}
		
		int cnt = aString.length();
		
		// The first char must be an identifier start, so "1abc" fails while "_1" passes.
		if (!Character.isJavaIdentifierStart(aString.charAt(0)))
		{
			return false;
		}
		
		for (int i=1; i<cnt; i++)
		{
			if (!Character.isJavaIdentifierPart(aString.charAt(i)))
			{
				return false;
			}
		}
		
		// Only character classes are tested, so reserved words such as "class" also return true.
		return true;
	}
	
	/** shared random number generator */
	private static Random rand = null;
	
	/**
	 * Generates a random String of the specified length using <code>java.security.SecureRandom</code> with alphanumeric characters only ([0-9], [A-Z] and [a-z]).
	 * 
	 * @param aStringLength - the length of the generated random String, 
	 *                        if <b>aStringLength</b> is &lt;= zero, an empty String is returned                   
	 *
	 * @return a random String of the specified length using <code>java.security.SecureRandom</code> with alphanumeric characters only ([0-9], [A-Z] and [a-z])                        
	 */
	public static String generate(int aStringLength)
	{
		// Zero or negative lengths return EMPTY without touching the generator.
		if (aStringLength <= 0)
		{
			return EMPTY;
			
		}
		
		int i;

		try
		{					
			// The generator is created on first use and kept in rand for all later calls.
			if (rand == null)
			{
				rand = new SecureRandom();
			}
			
			// Every call locks the same generator instance, so only one thread builds a string at
			// a time.
			synchronized(rand)
			{
				StringBuilder sb = new StringBuilder(aStringLength);
				
				while(aStringLength-- > 0)
				{
					// Maps 0 to 61 onto three runs of consecutive char codes. 0 to 9 become '0' to
					// '9'; 10 to 35 become 'A' to 'Z' (11 gives 'B'); 36 to 61 become 'a' to 'z'
					// (61 gives 'z').
					i = rand.nextInt(62); // [0-9][A-Z][a-z] = 62
					
					if (i <= 9)
					{
						sb.append((char)('0' + i));
					}
					else if (i <= 35)//'Z'
					{
						sb.append((char)('A' + (i - 10)));
					}
					else
					{
						sb.append((char)('a' + (i - 36)));
					}
				}
				
				return sb.toString();
			}
		}
		catch(Exception e)
		{
			// Any exception while creating the generator or drawing from it falls back to EMPTY,
			// so a caller gets "" even for a positive length.
			return EMPTY;
		}
	}

	/**
	 * Converts \n -> \\n; \r -> \\r, \\ -> \\\\, \t -> \\t and \0 -> \\0.
	 * 
	 * @param	aString		String to be escaped
	 * @param	aSkipCRs	If <code>true</code>, skips escaping and removes '\r'
	 *  																	
	 * @return
	 * 		Escaped version of aString
	 */
	public static String escape(String aString, boolean aSkipCRs)
	{
	    // null and "" come back unchanged.
	    if ((aString == null) || (aString.isEmpty()))
	    {
	    	return aString;
	    }
	    
	    StringBuilder sb = null;
	    char ch;
	    int cnt = aString.length();
	    int i;
	    
	    // The first pass only looks for a char that needs escaping. A string without one is
	    // returned as the same instance, with no allocation.
	    for (i = 0; i < cnt; i++)
	    {
	      ch = aString.charAt(i);
	      
	      if ((ch == '\n') ||
	      		(ch == '\r') ||
	      		(ch == '\\') ||
	      		(ch == '\t') ||
	      		(ch == '\0'))
	      {
	      	// Capacity of twice the length covers the worst case, where every char becomes a
	      	// two-char escape. The scanned prefix is copied as it is, and i stays on the first
	      	// special char for the second loop.
	      	sb = new StringBuilder(cnt * 2);
	      	sb.append(aString.substring(0, i));
	      	break;
	      }
	    }
	    
	    // no replacement necessary
	    if (sb == null)
	    {
	    	return aString;
	    }
	    
	    // Resumes at i. Example: a, tab, b becomes a, backslash, t, b. With aSkipCRs true, a '\r'
	    // is dropped entirely, so x, CR, LF, y becomes x, backslash, n, y.
	    for ( /* i */ ; i < cnt; i++)
	    {
	      ch = aString.charAt(i);
	      
	      if (ch == '\n')
	      {
	      	sb.append("\\n");
	      }
	      else if (ch == '\r')
	      {
	      	if (!aSkipCRs)
	    	{
	    		sb.append("\\r");
	    	}
	      }
	      else if (ch == '\\')
	      {
	      	sb.append("\\\\");
	      }
	      else if (ch == '\t')
	      {
	      	sb.append("\\t");
	      }
	      else if (ch == '\0')
	      {
	      	sb.append("\\0");
	      }
	      else
	      {
	      	sb.append(ch);
	      }
	    }

	    return sb.toString();
	}

	/**
	 * Converts \\n -> \n; \\r -> \r; \\\\ -> \\; \\t -> \t and \\0 -> \0. 
	 * Leading white spaces are removed and multiple white spaces are replaced by a single white space.
	 * 
	 * @param	aString		String to deescape
	 * 
	 * @return	Deescaped version of aString
	 */
	public static String deescape(String aString)
	{
	    if ((aString == null) || (aString.isEmpty()))
	    {
	    	return aString;
	    }
	    
	    char ch;
	    int cnt = aString.length();
	    StringBuilder sb = new StringBuilder(cnt * 2);
	    int i;
	    boolean backslashfound;
	    boolean spacefound;
	    
	    // Skips leading whitespace as Character.isWhitespace defines it. Afterwards i points at
	    // the first non-whitespace char, or equals cnt if there is none.
	    for (i = 0; i < cnt; i++)
	    {
	      ch = aString.charAt(i);
	      
	      if (!Character.isWhitespace(ch))
	      {
	      	break;
	      }
	    }
	    
	    // backslashfound means the previous char was a backslash not yet consumed. spacefound
	    // means a whitespace run is pending; it becomes one space only when a later non-whitespace
	    // char arrives, so trailing whitespace is dropped.
	    backslashfound = false;
	    spacefound = false;
	    
	    // Example: two spaces, a, three spaces, b, backslash, n, space yields a, space, b,
	    // newline. The leading spaces are skipped, the run of three becomes one space before b,
	    // and the trailing space is never written.
	    for ( /* i */ ; i < cnt; i++)
	    {
	      ch = aString.charAt(i);
	     
	      // The char after a backslash is decoded before the whitespace test, so an escaped space
	      // is kept as a literal space. n, r, t and 0 map to control chars; anything else, a
	      // second backslash included, is copied as it is.
	      if (backslashfound)
	      {
	      	if (ch == 'n')
	      	{
	      		sb.append('\n');
	      	}
	      	else if (ch == 'r')
	      	{
	      		sb.append('\r');
	      	}
	      	else if (ch == 't')
	      	{
	      		sb.append('\t');
	      	}
	      	else if (ch == '0')
	      	{
	      		sb.append('\0');
	      	}
	      	else
	      	{
	      		sb.append(ch);
	      	}
	      	
	      	backslashfound = false;
	      }
	      else if (Character.isWhitespace(ch))
	      {
	      	spacefound = true;
	      }
	      else
	      {
	      	if (spacefound)
	      	{
	      		// A pending run of whitespace is written as one space before the next char,
	      		// including before a backslash.
	      		sb.append(' ');
	      		spacefound = false;
	      	}
	      	
		      // A backslash writes nothing yet; if it is the last char, nothing is written for it.
		      if (ch == '\\')
		      {
		      	backslashfound = true;
		      }
		      else
		      {
		      	if (spacefound)
		      	{
		      		sb.append(' ');
		      		spacefound = false;
		      	}
		      	
		      	sb.append(ch);
		      }
	      }
	    }

	    return sb.toString();
	}
	
	/**
	 * Converts the names of a list of objects to a list string using "," as delimiter.
	 */
	public static String toString(NamedObject[] aNamedObjects)
	{
		return toString(aNamedObjects, COMMA);
	}
	
	/**
	 * Converts the names of a list of objects to a list string using the specified delimiter. If the list is null, null is returned.
	 */
	public static String toString(NamedObject[] aNamedObjects, String aDelimiter)
	{
		// The delimiter is checked before the null test, so a null or empty delimiter throws
		// IllegalArgumentException even when the array is null.
		checkDelimiter(aDelimiter);
		
		if (aNamedObjects == null)
		{
			return null;
		}
		else if (aNamedObjects.length <= 0)
		{
			return EMPTY;
		}
		
		StringBuilder sb = new StringBuilder();
		
		String name;
		for (NamedObject no : aNamedObjects)
		{
			// getName is called on every element, so the array must not hold null. A null name is
			// appended as the text "null".
			name = no.getName();
			sb.append(name).append(aDelimiter);
		}
		
		// Every element is followed by the delimiter, so its length is cut once at the end. Names
		// a and b with ";" build "a;b;" and end as "a;b", and longer delimiters are cut the same
		// way.
		sb.setLength(sb.length() - aDelimiter.length());
		
		return sb.toString();
	}

	/**
	 * Converts the names of a list of objects to a list string using "," as delimiter.
	 */
	public static String toString(List<? extends NamedObject> aNamedObjects)
	{
		return toString(aNamedObjects, COMMA);
	}

	/**
	 * Converts the names of a list of objects to a list string using the specified delimiter. If the list is null, null is returned.
	 */
	public static String toString(List<? extends NamedObject> aNamedObjects, String aDelimiter)
	{
		// Follows the same flow as the array overload: delimiter check first, null list to null,
		// empty list to EMPTY, then join and trim.
		checkDelimiter(aDelimiter);
		
		if (aNamedObjects == null)
		{
			return null;
		}
		else if (aNamedObjects.isEmpty())
		{
			return EMPTY;
		}
		
		StringBuilder sb = new StringBuilder();
		
		for (NamedObject no : aNamedObjects)
		{
			sb.append(no.getName()).append(aDelimiter);
		}
		
		sb.setLength(sb.length() - aDelimiter.length());
		
		return sb.toString();
	}

	/**
	 * Converts an array of Strings to a list string using "," as delimiter.
	 * If <code>aStringArray</code> is null, null is returned.
	 */
	public static String toString(String[] aStringArray)
	{
		return toString(aStringArray, COMMA);
	}
	
	/**
	 * Converts an array of Strings to a list string using the specified delimiter. If <code>aStringArray</code> is null, null is returned.
	 */
	public static String toString(String[] aStringArray, String aDelimiter)
	{
		checkDelimiter(aDelimiter);
		
		if (aStringArray == null)
		{
			return null;
		}
		else if (aStringArray.length <= 0)
		{
			return EMPTY;
		}
		
		StringBuilder sb = new StringBuilder();
		
		for (String s : aStringArray)
		{
			// Null elements are appended as the text "null", so {"a", null} gives "a,null".
			sb.append(s).append(aDelimiter);
		}
		
		sb.setLength(sb.length() - aDelimiter.length());
		
		return sb.toString();
	}

	/**
	 * Splits a list string with delimiter "," into its elements and returns an array with the elements. If the list is null, null is returned. 
	 */	
	public static String[] parseStringList(String aStringList)
	{
		return parseStringList(aStringList, COMMA);
	}
	
	/**
	 * Splits a list string into its elements and returns an array with the elements. If the list is null, null is returned. 
	 */
	public static String[] parseStringList(String aStringList, String aDelimiter)
	{
		checkDelimiter(aDelimiter);
		
		if (aStringList == null)
		{
			return null;
		}
		else if (aStringList.isEmpty())
		{
			return EMPTY_ARRAY;
		}
		
		ArrayList<String> al = new ArrayList<String>();
		// StringTokenizer treats each char of aDelimiter as a separate delimiter and skips empty
		// tokens. So "a,,b" gives {"a","b"}, and ", " splits on commas and spaces alike.
		StringTokenizer st = new StringTokenizer(aStringList, aDelimiter);
		
		while (st.hasMoreTokens())
		{
			al.add(st.nextToken());
		}
		
		// toArray allocates a right-sized array when there are tokens. Input made only of
		// delimiters returns the shared EMPTY_ARRAY.
		return al.toArray(EMPTY_ARRAY);
	}
	
	/**
	 * Converts an array of integers to ','-separated list string.
	 */
	public static String toString(int[] anIntArray)
	{
		return toString(anIntArray, COMMA);
	}
	
	/**
	 * Converts an array of integers to a list string using the specified delimiter. If the array is null, null is returned.
	 */
	public static String toString(int[] anIntArray, String aDelimiter)
	{
		checkDelimiter(aDelimiter);
		
		if (anIntArray == null)
		{
			return null;
		}
		
		int end = anIntArray.length;
		
		if (end <= 0)
		{
			return EMPTY;
		}
		else if (end == 1)
		{
			// A single element needs no delimiter and is returned directly.
			return String.valueOf(anIntArray[0]);
		}
		
		StringBuilder sb = new StringBuilder();
		
		for (int idx=0; idx<end; idx++)
		{
			sb.append(anIntArray[idx]).append(aDelimiter);
		}
		
		// Removes the trailing delimiter: {1,2,3} builds "1,2,3," and ends as "1,2,3".
		sb.setLength(sb.length() - aDelimiter.length());
		
		return sb.toString();
	}
	

	/**
	 * Parses a list string with delimiter "," into its integer elements and returns an array with the elements. If the list is null, null is returned. 
	 */	
	public static int[] parseIntList(String anIntList)
	{
		return parseIntList(anIntList, COMMA);
	}
	
	/**
	 * Parses a list string into its integer elements and returns an array with the elements.
	 * If the list is null or contains an invalid number, null is returned. 
	 */	
	public static int[] parseIntList(String anIntList, String aDelimiter)
	{
		checkDelimiter(aDelimiter);
		
		if (anIntList == null)
		{
			return null;
		}
		else if (anIntList.isEmpty())
		{
			return Integers.EMPTY_ARRAY;
		}
		
		// Each token takes at least one char, so the string length bounds the token count. The
		// array is trimmed to iacount afterwards.
		int[] ia = new int[anIntList.length()];
		int i;
		int iacount = 0;
		StringTokenizer st = new StringTokenizer(anIntList, aDelimiter);
		
		try
		{
			while (st.hasMoreTokens())
			{
				// Integer.parseInt rejects surrounding whitespace, so in "1, 2" the token " 2"
				// fails and the whole call returns null. "1,,2" gives {1,2} because empty tokens
				// are skipped.
				i = Integer.parseInt(st.nextToken());
				ia[iacount++] = i;
			}
			
			return Arrays.copyOf(ia,iacount);
		}
		catch(NumberFormatException e)
		{
			return null;
		}
	}
	
	/**
	 * Converts an array of longs to a ','-separated list string. If array is null null is returned.
	 */
	public static String toString(long[] aLongArray)
	{
		return toString(aLongArray, COMMA);
	}
	
	/**
	 * Converts an array of longs to a list string using the specified delimiter. If array is null null is returned.
	 */
	public static String toString(long[] aLongArray, String aDelimiter)
	{
		checkDelimiter(aDelimiter);
		
		if (aLongArray == null)
		{
			return null;
		}
		
		int end = aLongArray.length;
		
		if (end <= 0)
		{
			return EMPTY;
		}
		else if (end == 1)
		{
			return String.valueOf(aLongArray[0]);
		}
		
		StringBuilder sb = new StringBuilder();
		
		for (int idx=0; idx<end; idx++)
		{
			sb.append(aLongArray[idx]).append(aDelimiter);
		}
		
		sb.setLength(sb.length() - aDelimiter.length());
		
		return sb.toString();
	}

	/**
	 * Parses a list string with delimiter "," into its long elements and returns an array with the elements. If the list is null, null is returned. 
	 */	
	public static long[] parseLongList(String aLongList)
	{
		return parseLongList(aLongList, COMMA);
	}
	
	/**
	 * Parses a list string into its long elements and returns an array with the elements.
	 * If the list is null or contains an invalid number, null is returned. 
	 */	
	public static long[] parseLongList(String aLongList, String aDelimiter)
	{
		checkDelimiter(aDelimiter);
		
		if (aLongList == null)
		{
			return null;
		}
		else if (aLongList.isEmpty())
		{
			return Longs.EMPTY_ARRAY;
		}
		
		// The string length is an upper bound on the token count, as in parseIntList; the array is
		// trimmed to lacount at the end.
		long[] la = new long[aLongList.length()];
		long l;
		int lacount = 0;
		StringTokenizer st = new StringTokenizer(aLongList, aDelimiter);
		
		try
		{
			while (st.hasMoreTokens())
			{
				// Long.parseLong follows the same rules, so a token outside the long range, such
				// as 9223372036854775808, makes the result null.
				l = Long.parseLong(st.nextToken());
				la[lacount++] = l;
			}
			
			return Arrays.copyOf(la,lacount);
		}
		catch(NumberFormatException e)
		{
			return null;
		}
	}
	
	/**
	 * Returns the index of the string to find in the given string array.
	 * If the given string is not in the array, -1 is returned.
	 */
	public static int getIndexOf(String[] aStringArray, String aStringToFind)
	{
		if ((aStringArray == null) ||
			(aStringArray.length <= 0))
		{					
			return -1;
		}
		
		for (int i=0; i<aStringArray.length; i++)
		{
			// Uses Strings.equals, so a null aStringToFind matches the first null element. When a
			// value repeats, the first index wins.
			if (Strings.equals(aStringArray [i], aStringToFind))
			{
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * Every join and parse method passes through this guard: null or "" throws
	 * IllegalArgumentException, since an empty delimiter could be neither stripped nor tokenized.
	 */
	private static void checkDelimiter(String aDelimiter)
	{
		if ((aDelimiter == null) ||
				(aDelimiter.isEmpty()))
			{
				throw new IllegalArgumentException("bad delimiter");
			}
	}
	
}
