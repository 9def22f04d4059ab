/*
 * A binary operator node: PrefixOperation's right operand and operator name, plus a left operand
 * that the parser sets. It is valid only when both sides and the base part are valid. It prints
 * itself as 'left op right', adding parentheses when nested below the top level.
 */
package de.tellara.kup.util.expr;

public abstract class InfixOperation extends PrefixOperation
{
	protected Expression preArgument;

	protected InfixOperation()
	{
		super();
	}

	/**
	 * see setPreArgument()
	 */
	public Expression getPreArgument()
	{
		return preArgument;
	}

	/**
	 *
	 * @param sb StringBuffer
	 * @param actDepth int
	 * @return StringBUffer
	 */
	public StringBuffer appendPreArgumentAsString(StringBuffer sb, int actDepth)
	{
		// A missing or invalid left side prints as '???' so half-built trees still render.
		if (preArgument == null || !preArgument.isValid())
			return sb.append("???");
		return preArgument.appendAsString(sb, actDepth);
	}

	/**
	 * set the argument for the operator
	 * @param anArgument Expression
	 */
	public void setPreArgument(Expression anArgument)
	{
		preArgument = anArgument;
	}

	public boolean isValid()
	{
		return !(preArgument == null || !preArgument.isValid() || !super.isValid());
	}

	public StringBuffer appendAsString(StringBuffer sb, int actDepth)
	{
		// Depth 0 is the outermost node and prints without parentheses; both operands are printed
		// one level deeper.
		final boolean t = actDepth > 0;
		if (t)
			sb.append('(');
		appendPreArgumentAsString(sb, actDepth + 1);
		sb.append(' ').append(getOperatorName()).append(' ');
		appendPostArgumentAsString(sb, actDepth + 1);
		if (t)
			sb.append(')');
		return sb;
	}
}
