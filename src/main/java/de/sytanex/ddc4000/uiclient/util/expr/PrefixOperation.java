/*
 * Base node for an operator with one operand on its right. Subclasses supply the value, the name
 * and the binding level, and the parser fills in the operand.
 */
package de.sytanex.ddc4000.uiclient.util.expr;

public abstract class PrefixOperation implements Expression {

	protected Expression postArgument;

	protected PrefixOperation() {
		super();
	}

	public abstract Object evaluate();

	/**
	 * Higher levels bind tighter: the parser lets an operator take operators into its operand only
	 * when their level is strictly higher.
	 */
	public abstract int getBindingLevel();

	public abstract String getOperatorName();

	public final Expression getPostArgument() {
		return postArgument;
	}

	public StringBuffer appendPostArgumentAsString(StringBuffer sb, int actDepth) {
		if (postArgument == null || !postArgument.isValid()) {
			return sb.append("???");
		}
		return postArgument.appendAsString(sb, actDepth);
	}

	public final void setPostArgument(Expression anArgument) {
		this.postArgument = anArgument;
	}

	public boolean isValid() {
		if (postArgument == null || !postArgument.isValid()) {
			return false;
		}
		return true;
	}

	/**
	 * Starts at depth 0, so the outermost operation prints without parentheses.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer(80);
		return appendAsString(sb, 0).toString();
	}

	public StringBuffer appendAsString(StringBuffer sb, int actDepth) {
		if (actDepth > 0) {
			sb.append('(');
		}
		sb.append(getOperatorName());
		sb.append(' ');
		appendPostArgumentAsString(sb, actDepth + 1);
		if (actDepth > 0) {
			sb.append(')');
		}
		return sb;
	}

}
