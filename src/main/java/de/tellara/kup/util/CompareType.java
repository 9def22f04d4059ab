/*
 * Defines named comparison operators (null checks, bit tests, membership in a comma-separated name
 * list, equality and order) and evaluates them on a value against a comparison value. The
 * predefined constants register themselves in the static values list in declaration order. get
 * searches that list by name, and getCompareTypes returns a cached array of it. Titles and
 * descriptions are loaded lazily from Messages unless a public constructor supplies them. eval
 * dispatches by identity on the constant and by the runtime type of the value, and turns any
 * exception into false.
 */
package de.tellara.kup.util;

import de.tellara.kup.util.messages.Messages;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class CompareType {

    /**
     * Declared before the constants because static fields are initialized in text order and each
     * constant's constructor calls values.size() and values.add(); if it were declared later, the
     * list would still be null.
     */
    private static final ArrayList<CompareType> values = new ArrayList<>();

    /** NULL = Wert ist null */
    public static final CompareType IS_NULL
        = new CompareType("null", false);

    /** NNULL = Wert ist nich null */
    public static final CompareType IS_NOT_NULL
    	= new CompareType("nnull", false);

    /** BS = Bit X gesetzt */
    public static final CompareType BIT_SET
    	= new CompareType("bs", true);

    /** BC = Bit X gelöscht */
    public static final CompareType BIT_CLEARED
    	= new CompareType("bc", true);

    /** NEX = Name-Set enthält X */
    public static final CompareType NAME_EXISTS
    	= new CompareType("nex", true);

    /** NNX = Name-Set enthält X nicht */
    public static final CompareType NAME_DONT_EXISTS
    	= new CompareType("nnx", true);

    /** EQ = Wert gleich X */
    public static final CompareType EQUAL
    	= new CompareType("eq", true);

    /** NE = Wert ungleich */
    public static final CompareType NOT_EQUAL
    	= new CompareType("ne", true);

    /** LT = Wert kleiner X */
    public static final CompareType LESS
    	= new CompareType("lt", true);

    /** LE = Wert kleiner gleich X */
    public static final CompareType LESS_EQUAL
    	= new CompareType("le", true);

    /** GT = Wert größer X */
    public static final CompareType GREATER
    	= new CompareType("gt", true);

    /** GE = Wert gleich oder größer X */
    public static final CompareType GREATER_EQUAL
    	= new CompareType("ge", true);

    //----------------------------------------------------------------------

    private static CompareType[] cachedValues; 

    //----------------------------------------------------------------------

    public final int id;

    public final String name;
    
    public final boolean needsValue;

    protected String title;

    protected String description;

    //----------------------------------------------------------------------

    private CompareType(int anId, String aName, boolean aNeedsValue) {
    	this.id = anId;
    	this.name = aName;
		this.needsValue = aNeedsValue;
	}

    /**
     * Takes the current list size as id, so the predefined ids run 0 to 11 in declaration order
     * and equal their list positions. Clearing cachedValues makes getCompareTypes rebuild its
     * array.
     */
    private CompareType(String aName, boolean aNeedsValue) {
		this(values.size(), aName, aNeedsValue);
		values.add(this);
		cachedValues = null;
	}

    public CompareType(int anId, String aName, boolean aNeedsValue, 
    				   String aTitle) {
        this(anId, aName, aNeedsValue, aTitle, aTitle);	
    }

    public CompareType(int anId, String aName, boolean aNeedsValue, 
    				   String aTitle, String aDescription) {
        this(anId, aName, aNeedsValue);

        // Instances built here are never added to values, so get and getCompareTypes never return
        // them. The id must lie outside the registered range and a title is required: with the
        // twelve predefined types, an id of 5 is rejected, while 12 or -1 is accepted.
        if ((anId >= 0 && anId < values.size()) || aTitle == null) {
        	throw new IllegalArgumentException();
        }
        
        this.title = aTitle;
        this.description = aDescription != null ? aDescription : aTitle;	
    }

    //----------------------------------------------------------------------

    public String getTitle() {
    	if (this.title == null) {
    		this.title = Messages.getString("CompareType.TITLE." + this.name);
    	}
		return this.title;
	}

	public final String getDescription(Object aValue) {
		return getDescription(null, aValue);
    }

	public String getDescription(String aVariableName, Object aValue) {
    	
    	// Loaded once on first use. A lookup that yields null, empty text or text starting with
    	// '!' is replaced by the title.
    	if (this.description == null) {
    		this.description 
    			= Messages.getString("CompareType.DESCRIPTION." + this.name);
    		
    		if (    this.description == null 
    			 || this.description.isEmpty() 
    			 || this.description.charAt(0) == '!') {
    			
    			this.description = this.getTitle();
    		}
    	}

    	if (aVariableName == null) {
    		aVariableName = Messages.getString("CompareType.VALUE");
    	}

    	// The description is a format pattern with the variable name as its first argument and the
    	// value as its second.
    	return String.format(this.description, aVariableName, aValue);
    }
    
    public boolean eval(Object aValue, Object aCompareValue) {

        try {
        	// A null value matches only IS_NULL, and a non-null value always matches IS_NOT_NULL;
        	// after that, a null comparison value gives false. Cases not handled below end in
        	// false, including custom instances that don't override eval.
        	if (aValue == null) {
        		return this == IS_NULL;
        	}

        	if (this == IS_NOT_NULL) {
        		return true;
        	}

        	if (aCompareValue == null) {
        		return false;
        	}

        	if (this == BIT_SET || this == BIT_CLEARED) {
        		
        		int bitno = -1;
        		if (aCompareValue instanceof String)  {
        			bitno = Integer.parseInt((String)aCompareValue);
        		} else if (aCompareValue instanceof Number) {
        			bitno = ((Number)aCompareValue).intValue();
        		} else {
        			return false;
        		}

        		// A bit number outside 0 to 31 counts as cleared: BIT_CLEARED is true and BIT_SET
        		// is false. For example, bit 3 gives mask 8, and the value 10 (binary 1010) has
        		// that bit set.
        		if (bitno < 0 || bitno > 31) {
        			return this == BIT_CLEARED;
        		}

        		long mask = 1L << bitno;
        		long l;
        		if (aValue instanceof Number) {
        			l = ((Number)aValue).longValue();
        		} else {
        			return false;
        		}

        		return (this == BIT_SET) ? (l & mask) != 0 : (l & mask) == 0;
        	}

        	if (this == NAME_EXISTS || this == NAME_DONT_EXISTS) {
        		
        		if (aValue instanceof String && aCompareValue instanceof String) {
        			String cv = (String)aCompareValue;
        			// An empty name, or one containing a comma, is false for both name types.
        			if (cv.isEmpty() || cv.indexOf(',') >= 0) {
        				return false;
        			}

         			ArrayList<String> al = new ArrayList<>();
        			StringTokenizer st = new StringTokenizer((String)aValue, ",");
        			while (st.hasMoreTokens()) {
        				String s = st.nextToken();
        				if (!al.contains(s)) al.add(s);
        			}

        			// Comparing the flag with the lookup result inverts the result for
        			// NAME_DONT_EXISTS: with value "red,green" and name "blue", NAME_EXISTS gives
        			// false and NAME_DONT_EXISTS gives true.
        			return (this == NAME_EXISTS) == al.contains(cv);
        			 
        		} else {
        			return false;
        		}
        	}
        	
        	// Werte sind numerisch
        	
        	if (aValue instanceof Double || aValue instanceof Float) {
        		
        		double d = ((Number)aValue).doubleValue();
        		
        		double cmpval;
        		if (aCompareValue instanceof String) {
        			cmpval = Double.parseDouble((String)aCompareValue);
        		} else if (aCompareValue instanceof Number) {
        			cmpval = ((Number)aCompareValue).doubleValue();
        		} else {
        			return false;
        		}
        		
        		if (this == EQUAL) {
        		    return d == cmpval;
                } else if (this == NOT_EQUAL) {
        		    return d != cmpval;
        		} else if (this == LESS) {
        		    return d < cmpval;
        		} else if (this == LESS_EQUAL) {
        		    return d <= cmpval;
        		} else if (this == GREATER) {
        		    return d > cmpval;
        		} else if (this == GREATER_EQUAL) {
        		    return d >= cmpval;
        		} else {
        			return false;
        		}

        	} else if (aValue instanceof Number) {

        		// Ganze Zahlen, aber keine Double oder Float
        		
        		long l = ((Number)aValue).longValue();
        		
        		// Other Number types are compared as long; a compare string such as "2.5" fails
        		// Long.parseLong and yields false.
        		long cmpval;
        		if (aCompareValue instanceof String) {
        			cmpval = Long.parseLong((String)aCompareValue);
        		} else if (aCompareValue instanceof Number) {
        			cmpval = ((Number)aCompareValue).longValue();
        		} else {
        			return false;
        		}
        		
        		if (this == EQUAL) {
        		    return l == cmpval;
                } else if (this == NOT_EQUAL) {
        		    return l != cmpval;
        		} else if (this == LESS) {
        		    return l < cmpval;
        		} else if (this == LESS_EQUAL) {
        		    return l <= cmpval;
        		} else if (this == GREATER) {
        		    return l > cmpval;
        		} else if (this == GREATER_EQUAL) {
        		    return l >= cmpval;
        		} else {
        			return false;
        		}
        		
        	} else if (aValue instanceof Boolean) {
        		
        		boolean b = (Boolean)aValue;
        		
        		boolean cmpval;
        		if (aCompareValue instanceof String) {
        			// Only "1" or Strings.TRUE count as true; every other string is false.
        			cmpval = aCompareValue.equals("1") || aCompareValue.equals(Strings.TRUE);
        		} else if (aCompareValue instanceof Number) {
        			cmpval = ((Number)aCompareValue).intValue() != 0;
        		} else if (aCompareValue instanceof Boolean) {
        			cmpval = ((Boolean)aCompareValue).booleanValue();
        		} else {
        			return false;
        		}
        		
        		if (this == EQUAL) {
        		    return b == cmpval;
                } else if (this == NOT_EQUAL) {
        		    return b ^ cmpval;
        		} else {
        			return false;
        		}
        		
        	} else if (aValue instanceof String) {
        		
        		// Ordering on strings is numeric: the value is parsed as a Double and evaluated
        		// again, so "10" GREATER "9" is true, whereas text order would put "10" first. A
        		// non-numeric value ends in false.
        		if    (   this == LESS 
        			|| this == LESS_EQUAL 
        			|| this == GREATER 
        			|| this == GREATER_EQUAL) {
        		    return eval(Double.valueOf((String)aValue), aCompareValue);
                }

        		String s = (String)aValue;
        		// Equality uses the comparison value's toString, so the string "5" equals the
        		// Integer 5.
        		String cmpval = aCompareValue.toString();
        		
        		if (this == EQUAL) {
        		    return s.equals(cmpval);
                } else if (this == NOT_EQUAL) {
        		    return !s.equals(cmpval);
        		} else {
        			return false;
        		}
        		
        	} else {
        		return false;
        	}
        	
        } catch (Exception exc) {
        	// Every failure, such as a parse error, is printed and reported as false.
        	exc.printStackTrace();
        	return false;
        }
    }

    //----------------------------------------------------------------------
    // static members
    //----------------------------------------------------------------------
    
    public static CompareType get(String aName) {
    	// A linear search by name over the registered types; a null or empty name gives null.
    	if (aName == null || aName.isEmpty()) return null;
    	for (CompareType ct : values) {
			if (aName.equals(ct.name)) return ct;
		}
    	return null;
    }
    
    public static CompareType[] getCompareTypes() {
        // Builds the array once and returns the same instance on later calls, until a new
        // registration clears it.
        if (cachedValues == null) {
            synchronized (values) {
                if (cachedValues == null) {
                    cachedValues = values.toArray(new CompareType[values.size()]);
                } 
            }
        }
        return cachedValues;
    }
}
