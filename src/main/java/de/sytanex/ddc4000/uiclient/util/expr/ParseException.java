/*
 * Parse failure carrying one of the codes below and the source position where it was detected, or
 * -1 when there is none; only classes in this package can create it.
 */
package de.sytanex.ddc4000.uiclient.util.expr;

public final class ParseException extends Exception {
	
	public final static int ILLEGAL_CHARACTER = 0x01;
	public final static int TOO_MUCH_OPEN_BRACES = 0x02;
	public final static int UNEXPECTED_CLOSE_BRACE = 0x03;
	public final static int EXPECTED_CLOSE_BRACE = 0x04;
	public final static int EXPRESSION_EXPECTED = 0x05;
	public final static int UNDEFINED_LVALUE = 0x06;
	public final static int UNEXPECTED_OPEN_BRACE = 0x07;
	public final static int INFIXOPERATION_EXPECTED = 0x08;
	public final static int UNEXPECTED_CHARACTER = 0x09;
	/**
	 * errorIndex is an absolute index into the parsed String or char array.
	 */
	private int errorCode;
	private int errorIndex;
	private String errorMessage;
	
	ParseException(int anErrorCode) {
		this(anErrorCode, -1);
	}
	
	ParseException(int anErrorCode, int anErrorIndex) {
		super();
		this.errorCode = anErrorCode;
		this.errorIndex = anErrorIndex;
	}
	
	/**
	 * Builds the text on the first call and caches it, with synchronization so that concurrent
	 * callers share one build. TOO_MUCH_OPEN_BRACES never shows a position, and a code outside the
	 * listed ones yields only the position part.
	 */
	public synchronized String getMessage() {
		if (errorMessage == null) {
			StringBuffer sb = new StringBuffer(80);
			int idx = errorIndex;
			switch (errorCode) {
				case ILLEGAL_CHARACTER:
					sb.append("illegal character");
					break;
				case TOO_MUCH_OPEN_BRACES:
					sb.append("too much open braces");
					idx = -1;
					break;
				case UNEXPECTED_CLOSE_BRACE:
					sb.append("unexpected ')'");
					break;
				case EXPECTED_CLOSE_BRACE:
					sb.append("')' expected");
					break;
				case EXPRESSION_EXPECTED:
					sb.append("expression expected");
					break;
				case UNDEFINED_LVALUE:
					sb.append("undefined name");
					break;
				case UNEXPECTED_OPEN_BRACE:
					sb.append("unexpected '('");
					break;
				case INFIXOPERATION_EXPECTED:
					sb.append("operator expected");
					break;
				case UNEXPECTED_CHARACTER:
					sb.append("unexpected character(s)");
					break;
			}
			// For example, EXPECTED_CLOSE_BRACE at index 4 gives "')' expected at position 4".
			if (idx >= 0) {
				sb.append(" at position ");
				sb.append(idx);
			}
			errorMessage = sb.toString();
		}
		return errorMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}
	
	public int getErrorIndex() {
		return errorIndex;
	}

}
