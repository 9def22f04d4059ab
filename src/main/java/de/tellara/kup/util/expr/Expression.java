package de.tellara.kup.util.expr;

/**
 * this is the top level type of an expression
 */
public interface Expression
{
	/**
	 * Is it a valid expression
	 * @return true if it is an valid expression and can be evaluated, false otherwise
	 */
	boolean isValid();

	/**
	 * evaluate it
	 * @return result, null in any case if an error occurs or the result is null
	 */
	Object evaluate();

	/**
	 * append an human readable representation of the actual state of the expression
	 * @param sb the StringBuffer where we append it
	 * @param actDepth current depth
	 * @return StringBuffer
	 */
	StringBuffer appendAsString(StringBuffer sb, int actDepth);
}
