/*
 * Binary operation node that adds a left operand to the right operand inherited from
 * PrefixOperation; it is valid only when both operands are present and valid.
 */
package de.sytanex.ddc4000.uiclient.util.expr;

public abstract class InfixOperation extends PrefixOperation {

	protected Expression preArgument;

	protected InfixOperation() {
		super();
	}

	public Expression getPreArgument() {
		return preArgument;
	}

	public StringBuffer appendPreArgumentAsString(StringBuffer sb, int actDepth) {
		if (preArgument == null || !preArgument.isValid()) {
			return sb.append("???");
		}
		return preArgument.appendAsString(sb, actDepth);
	}

	public void setPreArgument(Expression anArgument) {
		this.preArgument = anArgument;
	}

	public boolean isValid() {
		if (preArgument == null || !preArgument.isValid() || !super.isValid()) {
			return false;
		}
		return true;
	}

	/**
	 * Every nested operation gets parentheses regardless of precedence, so "a + (b * c)" prints
	 * with brackets even where they are not needed; missing or invalid operands print as ???.
	 */
	public StringBuffer appendAsString(StringBuffer sb, int actDepth) {
		if (actDepth > 0) {
			sb.append('(');
		}
		appendPreArgumentAsString(sb, actDepth + 1);
		sb.append(' ');
		sb.append(getOperatorName());
		sb.append(' ');
		appendPostArgumentAsString(sb, actDepth + 1);
		if (actDepth > 0) {
			sb.append(')');
		}
		return sb;
	}

}
