/*
 * Models an expression made of an operator followed by one argument: subclasses supply evaluation,
 * operator name and binding level, while this class holds the argument, decides validity and
 * renders text. Rendering runs from toString through appendAsString into
 * appendPostArgumentAsString, which hands the argument one depth level deeper, so nested
 * operations get brackets and the outermost one does not. The argument starts null and must be set
 * with setPostArgument before isValid can return true; until then it prints as "???".
 */
package de.tellara.kup.util.expr;

/**
 * A prefix operation is an expression with a preceding operator.
 */
public abstract class PrefixOperation implements Expression {
    /**
     * The argument for this expression.
     */
    protected Expression postArgument;

    /**
     * Creates a new Prefix Operation expression without an argument.
     */
    protected PrefixOperation() {
    }

    /**
     * Evaluates the expression; subclasses implement the operation specific evaluation.
     * @return the result of the operation.
     */
    @Override
    public abstract Object evaluate();

    /**
     * Gets the binding level of the operation, which gives hint of
     * how much brackets are needed.
     * @return int, the binding level.
     */
    public abstract int getBindingLevel();

    /**
     * Gets the operator name of the expression.
     * @return The name
     */
    public abstract String getOperatorName();

    /**
     * Gets the (post)argument of the expression which is
     * parsed after the operator keyword (right to it).
     */
    public final Expression getPostArgument() {
        return postArgument;
    }

    /**
     * Appends the String representation of the post argument to a StringBuffer.
     * A missing or invalid argument is written as "???".
     */
    public StringBuffer appendPostArgumentAsString(StringBuffer buf, int actDepth) {
        // The same null-or-invalid test as isValid, so text and validity always agree, and
        // appendAsString is never called on a null argument.
        if ((postArgument == null) || (!postArgument.isValid())) {
            buf.append("???"); //$NON-NLS-1$
            return buf;
        } else {
            return postArgument.appendAsString(buf, actDepth);
        }
    }

    /**
     * Sets the (post)argument.
     * This argument is expected to be parsed AFTER the operator keyword (right to it).
     */
    public final void setPostArgument(Expression anArgument) {
        postArgument = anArgument;
    }

    /**
     * Checks if the expression is valid,
     * which means that the argument of the operator is set and itself valid.
     * @return boolean, true if operator has a valid argument.
     */
    @Override
    public boolean isValid() {
        // Validity is recursive: an invalid argument anywhere down the chain makes this operation
        // invalid too.
        if ((postArgument == null) || (!postArgument.isValid())) {
            return false;
        }
        return true;
    }

    /**
     * Gets the expression as a String.
     */
    @Override
    public String toString() {
        StringBuffer strBuf = new StringBuffer(80);
        // Depth 0 marks the outermost expression, so the whole text comes without enclosing
        // brackets.
        return appendAsString(strBuf, 0).toString();
    }

    /**
     * Appends the String representation of the expression to a StringBuffer.
     */
    @Override
    public StringBuffer appendAsString(StringBuffer sb, int actDepth) {
        // Only nested operations are wrapped: at depth 0 the text is the operator name, a space
        // and the argument, while at depth 1 or more the same text sits inside parentheses.
        if (actDepth > 0) {
            sb.append('(');
        }
        sb.append(getOperatorName());
        sb.append(' ');
        // The argument is rendered at depth actDepth + 1, so an argument that is itself a
        // PrefixOperation gets brackets; with operator names A outside and B inside, the result
        // reads "A (B ...)".
        appendPostArgumentAsString(sb, actDepth + 1);
        if (actDepth > 0) {
            sb.append(')');
        }
        return sb;
    }

}
