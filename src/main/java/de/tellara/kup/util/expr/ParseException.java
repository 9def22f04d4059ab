/*
 * Carries a numeric error code and the character position in the parsed text where the parser
 * stopped. The readable message is built on first request from localized strings looked up by key,
 * then cached. The lock on getMessage keeps concurrent callers from building it twice. Only
 * classes in this package can create it.
 */
package de.tellara.kup.util.expr;

import de.tellara.kup.util.messages.Messages;

/**
 * this is the exception thrown by the parser
 */
public final class ParseException extends Exception
{
	/** this is no allowed character for an expression */
	public static final int ILLEGAL_CHARACTER = 1;

	/** too much open brases */
	public static final int TOO_MUCH_OPEN_BRACES = 2;

	/** unexpected close brace */
	public static final int UNEXPECTED_CLOSE_BRACE = 3;

	/** closingbrace expected */
	public static final int EXPECTED_CLOSE_BRACE = 4;

	/** an expression expected */
	public static final int EXPRESSION_EXPECTED = 5;

	/** undefined name */
	public static final int UNDEFINED_LVALUE = 6;

	/** unexpected openbrace */
	public static final int UNEXPECTED_OPEN_BRACE = 7;

	/** an infix operation is expected */
	public static final int INFIXOPERATION_EXPECTED = 8;

	/** unexpected character */
	public static final int UNEXPECTED_CHARACTER = 9;

	/** the error code */
	private int errorCode;

	/** the position in the parsed text where the error occures, -1 if unknown */
	private int errorIndex;

	/** this is created by getMessage() */
	private String errorMessage;

	/**
	 * Used where no position is known; the index becomes -1, and no position appears in the
	 * message.
	 */
	ParseException(int anErrorCode)
	{
		this(anErrorCode, -1);
	}

	ParseException(int anErrorCode, int anErrorIndex)
	{
		super();
		errorCode = anErrorCode;
		errorIndex = anErrorIndex;
	}

	public synchronized String getMessage()
	{
		// Built once; every later call returns the same string.
		if (errorMessage == null)
		{
			StringBuffer sb = new StringBuffer(80);
			int idx = errorIndex;
			switch (errorCode)
			{
				case ILLEGAL_CHARACTER:
					sb.append(Messages.getString("ParseException.ILLEGAL_CHAR")); //$NON-NLS-1$
					break;
				case TOO_MUCH_OPEN_BRACES:
					sb.append(Messages.getString("ParseException.TOO_MUCH_OPEN_BRACES")); //$NON-NLS-1$
					// This code never shows a position, even if one was passed.
					idx = -1;
					break;
				case UNEXPECTED_CLOSE_BRACE:
					sb.append(Messages.getString("ParseException.UNEXPECTED_RIGHT_BRACE")); //$NON-NLS-1$
					break;
				case EXPECTED_CLOSE_BRACE:
					sb.append(Messages.getString("ParseException.RIGHT_BRACE_EXPECTED")); //$NON-NLS-1$
					break;
				case EXPRESSION_EXPECTED:
					sb.append(Messages.getString("ParseException.EXPR_EXPECTED")); //$NON-NLS-1$
					break;
				case UNDEFINED_LVALUE:
					sb.append(Messages.getString("ParseException.UNDEFINED_NAME")); //$NON-NLS-1$
					break;
				case UNEXPECTED_OPEN_BRACE:
					sb.append(Messages.getString("ParseException.UNEXPECTED_LEFT_BRACE")); //$NON-NLS-1$
					break;
				case INFIXOPERATION_EXPECTED:
					sb.append(Messages.getString("ParseException.OPERATOR_EXPECTED")); //$NON-NLS-1$
					break;
				case UNEXPECTED_CHARACTER:
					sb.append(Messages.getString("ParseException.UNEXPECTED_CHARS")); //$NON-NLS-1$
					break;
			}
			// A negative index leaves out the position text. An unknown code adds no description
			// but still shows its position.
			if (idx >= 0)
			{
				sb.append(Messages.getString("ParseException.INFIX_AT_POSITION")); //$NON-NLS-1$
				sb.append(idx);
			}
			errorMessage = sb.toString();
		}
		return errorMessage;
	}

	/** this returns the error code */
	public int getErrorCode()
	{
		return errorCode;
	}

	/** this returns the error index */
	public int getErrorIndex()
	{
		return errorIndex;
	}
}
