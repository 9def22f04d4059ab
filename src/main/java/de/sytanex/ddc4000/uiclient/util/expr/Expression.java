/*
 * Contract for a node of a parsed expression tree. A node reports whether all its operands are
 * present, computes its value as an Object, and writes itself as text, with parentheses depending
 * on how deeply it is embedded.
 */
package de.sytanex.ddc4000.uiclient.util.expr;

public interface Expression {

	/**
	 * Returns true if the expression seems to be valid, meaning that all parts of the expression are there.
	 *   
	 */
	public boolean isValid();
	
	/**
	 * Evaluates the expression and returns the result object.
	 * 
	 */
	public Object evaluate();
	/**
	 * Appends the expression as string.
	 * 
	 * @param sb the StringBuffer to append
	 * @param actDepth the logical depth this expression happens to be embedded in. If zero part of the top level an expression, doesn't need parthensis, if > 0 embedded, does need parthensis.
	 * @return returns the passed StringBuffer to allow chaining operations on the StringBuffer
	 */
	public StringBuffer appendAsString(StringBuffer sb, int actDepth);

}
