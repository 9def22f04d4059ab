/*
 * Turns infix text into an Expression tree, using operator and name lookups supplied by a
 * subclass. A tokenizer splits the input into bracket tokens and runs of characters of the same
 * class, skips whitespace, and can push back one token. A precedence-climbing parser then builds
 * the tree. Prefix operators take the operand that follows, and an infix operator joins the left
 * operand only while its binding level is above that of the enclosing operator. All parse state
 * lives in instance fields, so one parser instance handles one input at a time.
 */
package de.tellara.kup.util.expr;

/**
 * this is a base class for parsing expressions
 */
public abstract class ExpressionParser
{
	/**
	 * Exactly one of parseBuffer and parseString is set for the current input; parseChar reads
	 * from whichever is non-null.
	 */
	private char[] parseBuffer;

	private String parseString;

	private int parseIndex;

	/**
	 * Exclusive end of the input. For the char-array form it is offset plus length, so error
	 * positions count from the start of the array.
	 */
	private int parseEnd;

	/**
	 * Position where the most recent token began; it serves as the error index.
	 */
	private int actTokenIndex;

	/**
	 * One-token pushback slot; parseToken returns it before reading new characters.
	 */
	private String unparsedToken;

	private static final int FLAG_TYPEMASK = 0x0000000F;

	private static final int FLAG_FIRST = 0x00000010;

	private static final int FLAG_LAST = 0x00000020;

	private static final int FLAG_SKIP = 0x00000040;

	/**
	 * Indexed by character codes 0 to 127. Zero means illegal, FLAG_SKIP marks whitespace, and the
	 * low four bits give a class that decides which neighbouring characters join into one token.
	 */
	private byte[] charInfos;

	private static final char CHAR_STARTBLK = '(';

	private static final char CHAR_ENDBLK = ')';

	private static final String TOKEN_STARTBLK = "(";

	private static final String TOKEN_ENDBLK = ")";

	protected ExpressionParser()
	{
		super();
		final byte ops1 = 1;
		final byte ops2 = 2;
		final byte flagSkip = FLAG_SKIP;
		// Codes not listed stay zero and are illegal. '(' and ')' are absent because parseToken
		// handles them before consulting this table.
		final byte[] infos = new byte[128];
		infos[9] = flagSkip; // TAB
		infos[10] = flagSkip; // LF
		infos[13] = flagSkip; // CR
		infos[32] = flagSkip; // SPACE
		// Class 2 holds operator symbols and class 1 holds letters, digits and the other
		// punctuation, so 'x1<=y' splits into 'x1', '<=' and 'y'.
		infos[33] = ops2; // !
		infos[34] = ops1; // "
		infos[35] = ops1; // #
		infos[36] = ops1; // $
		infos[37] = ops2; // %
		infos[38] = ops2; // &
		infos[39] = ops1; // '
		infos[42] = ops2; // *
		infos[43] = ops2; // +
		infos[44] = ops2; // ,
		infos[45] = ops2; // -
		infos[46] = ops1; // .
		infos[47] = ops2; // /
		infos[48] = ops1; // 0
		infos[49] = ops1; // 1
		infos[50] = ops1; // 2
		infos[51] = ops1; // 3
		infos[52] = ops1; // 4
		infos[53] = ops1; // 5
		infos[54] = ops1; // 6
		infos[55] = ops1; // 7
		infos[56] = ops1; // 8
		infos[57] = ops1; // 9
		infos[58] = ops1; // :
		infos[59] = ops1; // ;
		infos[60] = ops2; // <
		infos[61] = ops2; // =
		infos[62] = ops2; // >
		infos[63] = ops2; // ?
		infos[64] = ops1; // @
		infos[65] = ops1; // A
		infos[66] = ops1; // B
		infos[67] = ops1; // C
		infos[68] = ops1; // D
		infos[69] = ops1; // E
		infos[70] = ops1; // F
		infos[71] = ops1; // G
		infos[72] = ops1; // H
		infos[73] = ops1; // I
		infos[74] = ops1; // J
		infos[75] = ops1; // K
		infos[76] = ops1; // L
		infos[77] = ops1; // M
		infos[78] = ops1; // N
		infos[79] = ops1; // O
		infos[80] = ops1; // P
		infos[81] = ops1; // Q
		infos[82] = ops1; // R
		infos[83] = ops1; // S
		infos[84] = ops1; // T
		infos[85] = ops1; // U
		infos[86] = ops1; // V
		infos[87] = ops1; // W
		infos[88] = ops1; // X
		infos[89] = ops1; // Y
		infos[90] = ops1; // Z
		infos[91] = ops1; // [
		infos[92] = ops2; // backslash
		infos[93] = ops1; // ]
		infos[94] = ops2; // ^
		infos[95] = ops1; // _
		infos[96] = ops1; // `
		infos[97] = ops1; // a
		infos[98] = ops1; // b
		infos[99] = ops1; // c
		infos[100] = ops1; // d
		infos[101] = ops1; // e
		infos[102] = ops1; // f
		infos[103] = ops1; // g
		infos[104] = ops1; // h
		infos[105] = ops1; // i
		infos[106] = ops1; // j
		infos[107] = ops1; // k
		infos[108] = ops1; // l
		infos[109] = ops1; // m
		infos[110] = ops1; // n
		infos[111] = ops1; // o
		infos[112] = ops1; // p
		infos[113] = ops1; // q
		infos[114] = ops1; // r
		infos[115] = ops1; // s
		infos[116] = ops1; // t
		infos[117] = ops1; // u
		infos[118] = ops1; // v
		infos[119] = ops1; // w
		infos[120] = ops1; // x
		infos[121] = ops1; // y
		infos[122] = ops1; // z
		infos[123] = ops1; // {
		infos[124] = ops2; // |
		infos[125] = ops1; // }
		infos[126] = ops2; // ~
		charInfos = infos;
	}

	/**
	 * this returns an InfixOperation object corresponding the passed operatorName
	 * @param anOperatorName name of the operator
	 * @return InfixOperation or null if anOperatorName isn't a infix operator
	 */
	public abstract InfixOperation getInfixOperation(String anOperatorName);

	/**
	 * this returns an PrefixOperation object corresponding the passed operatorName
	 * @param anOperatorName name of the operator
	 * @return PrefixOperation or null if anOperatorName isn't a prefix operator
	 */
	public abstract PrefixOperation getPrefixOperation(String anOperatorName);

	/**
	 * this returns an (leaf) expression object for the passed anIdent.<p>
	 * a leaf object can only return a constant or an external value
	 * @param anIdent
	 * @return Expression or null if identifer isn't supported or defined
	 */
	public abstract Expression getLValue(String anIdent);

	/**
	 * this parses the passed string
	 * @param s String
	 * @throws ParseException
	 * @return Expression
	 */
	protected final Expression parseExpression(String s) throws ParseException
	{
		if (s == null)
			return null;
		// Clearing the buffer selects the String as the source.
		parseBuffer = null;
		parseString = s;
		parseIndex = 0;
		parseEnd = s.length();
		return _parse();
	}

	/**
	 * this parses the passed char array
	 * @param chars
	 * @param offset
	 * @param numChars
	 * @throws ParseException
	 * @return Expression
	 */
	protected final Expression parseExpression(char[] chars, int offset, int numChars) throws ParseException
	{
		if (chars == null || numChars <= 0)
			return null;
		parseBuffer = chars;
		parseString = null;
		parseIndex = offset;
		parseEnd = offset + numChars;
		return _parse();
	}

	/**
	 * internal use
	 * @throws ParseException
	 * @return Expression
	 */
	private final Expression _parse() throws ParseException
	{
		// Any token left over from an earlier parse is dropped.
		unparsedToken = null;
		String firsttoken = parseToken();
		// Empty or whitespace-only input gives null rather than an error; otherwise the token is
		// pushed back for the real parse.
		if (firsttoken == null)
			return null;
		unparseToken(firsttoken);
		Expression expr = parseExpression(-1);
		String token = parseToken();
		// A token left after the full expression, such as the ')' in 'a)', is an error at that
		// token's position.
		if (token != null)
			throw new ParseException(ParseException.UNEXPECTED_CHARACTER, actTokenIndex);
		return expr;
	}

	/**
	 * this returns some informations about an character
	 * @param c character to be tested
	 * @return 0 if c is no valid character, otherwise a combination of FLAG_TYPEMASK | FLAG_FIRST | FLAG_LAST | FLAG_SKIP
	 */
	private byte getCharInfo(char c)
	{
		// Characters above 127 are always illegal.
		return c > 0x007F ? 0 : charInfos[c];
	}

	/**
	 * this returns the next character from string, calls an exception if the character isn't allowed
	 * @return 0 if at the end, else the next character
	 * @throws ParseException
	 */
	private char parseChar() throws ParseException
	{
		if (parseIndex >= parseEnd)
			return 0;
		char c;
		if (parseBuffer != null)
			c = parseBuffer[parseIndex++];
		else
			c = parseString.charAt(parseIndex++);
		// A NUL in the input is rejected, which keeps 0 free as the end-of-input marker.
		if (c == 0)
			throw new ParseException(ParseException.ILLEGAL_CHARACTER, parseIndex - 1);
		return c;
	}

	/**
	 * this returns the next token from string
	 * @return null if at the end, else the next token
	 * @throws ParseException
	 */
	private String parseToken() throws ParseException
	{
		if (unparsedToken != null)
		{
			String s = unparsedToken;
			unparsedToken = null;
			return s;
		}
		for (;;)
		{
			actTokenIndex = parseIndex;
			char c = parseChar();
			if (c == 0)
				return null;
			// The bracket tokens are returned as the shared constants, which lets the parser
			// compare them with ==; tokens built below are always new strings.
			if (c == CHAR_STARTBLK)
				return TOKEN_STARTBLK;
			if (c == CHAR_ENDBLK)
				return TOKEN_ENDBLK;
			byte ci = getCharInfo(c);
			if (ci == 0)
				throw new ParseException(ParseException.ILLEGAL_CHARACTER, parseIndex - 1);
			// Whitespace makes the loop move on to the next character.
			if ((ci & FLAG_SKIP) == 0)
			{
				StringBuffer sb;
				sb = new StringBuffer(64);
				byte ctype = (byte)(ci & FLAG_TYPEMASK);
				for (;;)
				{
					sb.append(c);
					if (((ci & FLAG_LAST) != 0))
						break;
					c = parseChar();
					if (c == 0)
						break;
					if (c == CHAR_STARTBLK || c == CHAR_ENDBLK)
					{
						// Steps back one position so the next parseToken returns the bracket as
						// its own token.
						parseIndex--;
						break;
					}
					ci = getCharInfo(c);
					if (ci == 0)
						throw new ParseException(ParseException.ILLEGAL_CHARACTER, parseIndex - 1);
					// A token ends at whitespace, at a change of class, or at a character flagged
					// as a token start; the ending character is pushed back for the next call.
					if ((ci & (FLAG_FIRST | FLAG_SKIP)) != 0 || ctype != (ci & FLAG_TYPEMASK))
					{
						parseIndex--;
						break;
					}
				}
				return sb.toString();
			}
		}
	}

	/**
	 * this puts back a token
	 * @param s
	 */
	private void unparseToken(String s)
	{
		// Only one slot exists, so every call must be followed by a parseToken before the next
		// unparseToken.
		unparsedToken = s;
	}

	/**
	 * this parses the next expression and returns it
	 * @return the parsed expression
	 * @throws ParseException
	 */
	private Expression parseExpression(int lastBindingLevel) throws ParseException
	{
		// first we try to parse for left argument of the expression
		Expression expr = null;
		String token = parseToken();
		if (token == null)
			throw new ParseException(ParseException.EXPRESSION_EXPECTED, actTokenIndex);
		if (token == TOKEN_ENDBLK)
			throw new ParseException(ParseException.UNEXPECTED_CLOSE_BRACE, parseIndex - 1);
		else if (token == TOKEN_STARTBLK)
		{
			// A bracketed part is parsed at level -1, so every infix operator inside binds into it
			// until the matching ')'.
			expr = parseExpression(-1);
			if (expr == null)
				throw new ParseException(ParseException.TOO_MUCH_OPEN_BRACES);
			token = parseToken();
			// For input '(a', the inner parse stops at the end of input, and this check reports
			// the missing ')'.
			if (token != TOKEN_ENDBLK)
				throw new ParseException(ParseException.EXPECTED_CLOSE_BRACE, actTokenIndex);
		}
		else
		{
			// A token is first tried as a prefix operator and only otherwise as a value.
			PrefixOperation poper = getPrefixOperation(token);
			if (poper != null)
			{
				// prefix operator
				expr = parseExpression(poper.getBindingLevel()); // only the next operand (or expression in brackets)
				// The prefix node receives an operand parsed at its own binding level, so only
				// infix operators above that level are pulled into the operand.
				poper.setPostArgument(expr);
				expr = poper;
			}
			else
			{
				// Anything else must be a name the subclass can resolve.
				expr = getLValue(token);
				if (expr == null)
					throw new ParseException(ParseException.UNDEFINED_LVALUE, actTokenIndex);
			}
		}
		// now we have the left argument and parse now the InfixOperation if any available.
		InfixOperation ioper;
		// Each accepted infix operator takes the tree built so far as its left side, so operators
		// of equal level group from the left: 'a - b - c' becomes (a - b) - c.
		while ((ioper = parseInfixOperation(lastBindingLevel)) != null)
		{
			ioper.setPreArgument(expr);
			expr = ioper;
		}
		return expr;
	}

	/**
	 * this parses the next InfixOperation and returns it
	 * @return null if no InfixOperation follows at this binding level, else an InfixOperation
	 * @throws ParseException
	 */
	private InfixOperation parseInfixOperation(int lastBindingLevel) throws ParseException
	{
		String token = parseToken();
		if (token == null)
			return null;
		// A ')' ends the current operand chain and is left for the bracket branch to consume or
		// for _parse to report.
		if (token == TOKEN_ENDBLK)
		{
			unparseToken(TOKEN_ENDBLK);
			return null;
		}
		if (token == TOKEN_STARTBLK)
			throw new ParseException(ParseException.UNEXPECTED_OPEN_BRACE, actTokenIndex);
		// The returned object is filled with both operands, so each lookup must yield an object
		// not shared with any other node in the tree.
		InfixOperation ioper = getInfixOperation(token);
		if (ioper == null)
			throw new ParseException(ParseException.INFIXOPERATION_EXPECTED, actTokenIndex);
		// An operator that does not bind tighter than the enclosing one is pushed back. With '+'
		// at level 1 and '*' at level 2 in 'a + b * c', the right side of '+' is parsed at level
		// 1; the test 1 >= 2 is false, so '*' binds b * c, giving a + (b * c).
		if (lastBindingLevel >= ioper.getBindingLevel())
		{
			unparseToken(token);
			return null;
		}
		// now we parse the right hand expression
		final Expression expr = parseExpression(ioper.getBindingLevel());
		if (expr == null)
			throw new ParseException(ParseException.EXPRESSION_EXPECTED, actTokenIndex);
		ioper.setPostArgument(expr);
		return ioper;
	}
}
