/*
 * Turns an operator expression, held in a String or a slice of a char array, into a tree of
 * Expression nodes, with subclasses supplying the name and operator lookups. The tokenizer and the
 * recursive descent share the read position and a one-token pushback in fields, so an instance can
 * parse only one input at a time. parseExpression and parseInfixOperation call each other and use
 * binding levels to decide how far each operand reaches.
 */
package de.sytanex.ddc4000.uiclient.util.expr;

public abstract class ExpressionParser {

	/**
	 * Exactly one of parseBuffer and parseString is set per parse. parseIndex is the next
	 * character to read and parseEnd is exclusive; both are absolute indices into the source.
	 */
	private char[] parseBuffer;
	private String parseString;
	private int parseIndex;
	private int parseEnd;
	private int actTokenIndex;
	private String unparsedToken;

	/**
	 * A charInfos entry holds the token type in its low four bits and these flags above them; an
	 * entry of zero marks a character the tokenizer rejects.
	 */
	private final static int FLAG_TYPEMASK = 0x0F;
	private final static int FLAG_FIRST = 0x10; // set when starting a new token
	private final static int FLAG_LAST = 0x20; // set at end of token string
	private final static int FLAG_SKIP = 0x40; // sort of white space character
	private byte[] charInfos;

	private final static char CHAR_STARTBLK = '(';
	private final static char CHAR_ENDBLK = ')';
	private final static String TOKEN_STARTBLK = "(";
	private final static String TOKEN_ENDBLK = ")";


	protected ExpressionParser() {
		// Control characters other than tab, newline and carriage return stay zero and are
		// illegal, like any code above 127. Parentheses also stay zero because parseToken handles
		// them before the table lookup.
		charInfos = new byte[128]; // initialized with zero
		/*
		 * White space
		 */
		charInfos['\t'] = FLAG_SKIP;
		charInfos['\n'] = FLAG_SKIP;
		charInfos['\r'] = FLAG_SKIP;
		charInfos[' '] = FLAG_SKIP;
		/*
		 * Token character types: 1 = names and numbers, 2 = operators
		 */
		charInfos['!'] = 2;
		charInfos['"'] = 1;
		charInfos['#'] = 1;
		charInfos['$'] = 1;
		charInfos['%'] = 2;
		charInfos['&'] = 2;
		charInfos['\''] = 1;
		charInfos['*'] = 2;
		charInfos['+'] = 2;
		charInfos[','] = 2;
		charInfos['-'] = 2;
		charInfos['.'] = 1;
		charInfos['/'] = 2;
		charInfos['0'] = 1;
		charInfos['1'] = 1;
		charInfos['2'] = 1;
		charInfos['3'] = 1;
		charInfos['4'] = 1;
		charInfos['5'] = 1;
		charInfos['6'] = 1;
		charInfos['7'] = 1;
		charInfos['8'] = 1;
		charInfos['9'] = 1;
		charInfos[':'] = 1;
		charInfos[';'] = 1;
		charInfos['<'] = 2;
		charInfos['='] = 2;
		charInfos['>'] = 2;
		charInfos['?'] = 2;
		charInfos['@'] = 1;
		charInfos['A'] = 1;
		charInfos['B'] = 1;
		charInfos['C'] = 1;
		charInfos['D'] = 1;
		charInfos['E'] = 1;
		charInfos['F'] = 1;
		charInfos['G'] = 1;
		charInfos['H'] = 1;
		charInfos['I'] = 1;
		charInfos['J'] = 1;
		charInfos['K'] = 1;
		charInfos['L'] = 1;
		charInfos['M'] = 1;
		charInfos['N'] = 1;
		charInfos['O'] = 1;
		charInfos['P'] = 1;
		charInfos['Q'] = 1;
		charInfos['R'] = 1;
		charInfos['S'] = 1;
		charInfos['T'] = 1;
		charInfos['U'] = 1;
		charInfos['V'] = 1;
		charInfos['W'] = 1;
		charInfos['X'] = 1;
		charInfos['Y'] = 1;
		charInfos['Z'] = 1;
		charInfos['['] = 1;
		charInfos['\\'] = 2;
		charInfos[']'] = 1;
		charInfos['^'] = 2;
		charInfos['_'] = 1;
		charInfos['`'] = 1;
		charInfos['a'] = 1;
		charInfos['b'] = 1;
		charInfos['c'] = 1;
		charInfos['d'] = 1;
		charInfos['e'] = 1;
		charInfos['f'] = 1;
		charInfos['g'] = 1;
		charInfos['h'] = 1;
		charInfos['i'] = 1;
		charInfos['j'] = 1;
		charInfos['k'] = 1;
		charInfos['l'] = 1;
		charInfos['m'] = 1;
		charInfos['n'] = 1;
		charInfos['o'] = 1;
		charInfos['p'] = 1;
		charInfos['q'] = 1;
		charInfos['r'] = 1;
		charInfos['s'] = 1;
		charInfos['t'] = 1;
		charInfos['u'] = 1;
		charInfos['v'] = 1;
		charInfos['w'] = 1;
		charInfos['x'] = 1;
		charInfos['y'] = 1;
		charInfos['z'] = 1;
		charInfos['{'] = 1;
		charInfos['|'] = 2;
		charInfos['}'] = 1;
		charInfos['~'] = 2;
	}

	/*
	 * Token evaluation
	 */
	public abstract InfixOperation getInfixOperation(String identifier);

	/**
	 * The parser stores operands in the objects these lookups return, so each call must yield a
	 * fresh instance. A null result means the token is not that kind of operator.
	 */
	public abstract PrefixOperation getPrefixOperation(String identifier);

	public abstract Expression getLValue(String identifier);

	protected final Expression parseExpression(String aString) throws ParseException {
		if (aString == null) {
			return null;
		}
		parseBuffer = null;
		parseString = aString;
		parseIndex = 0;
		parseEnd = aString.length();
		return _parse();
	}

	/**
	 * Error positions from this variant count from the start of aBuffer, not from index, because
	 * parseIndex starts at index.
	 */
	protected final Expression parseExpression(char[] aBuffer, int index, int count) throws ParseException {
		if (aBuffer == null || count <= 0) {
			return null;
		}
		parseBuffer = aBuffer;
		parseString = null;
		parseIndex = index;
		parseEnd = index + count;
		return _parse();
	}

	/**
	 * Starts parsing.
	 */
	private final Expression _parse() throws ParseException {
		Expression retval = null;
		unparsedToken = null;
		String token = parseToken();
		if (token == null) {
			return null;
		}
		unparseToken(token);
		retval = parseExpression(-1);
		// The top-level parse stops only at the end or at a pushed-back ')', so any leftover token
		// is a surplus ')'; for example "a)" fails with UNEXPECTED_CHARACTER at position 1.
		token = parseToken();
		if (token != null) {
			throw new ParseException(ParseException.UNEXPECTED_CHARACTER, actTokenIndex);
		}
		return retval;
	}

	private byte getCharInfo(char c) {
		if (c > 127) {
			return 0;
		}
		return charInfos[c];
	}

	/**
	 * '\0' marks the end of the range, and a real NUL in the input throws, so the end marker can
	 * never be taken for data.
	 */
	private char parseChar() throws ParseException {
		char c;
		if (parseIndex >= parseEnd) {
			return '\0';
		}
		if (parseBuffer != null) {
			c = parseBuffer[parseIndex++];
		}
		else {
			c = parseString.charAt(parseIndex++);
		}
		if (c == '\0') {
			throw new ParseException(ParseException.ILLEGAL_CHARACTER, parseIndex - 1);
		}
		return c;
	}

	private String parseToken() throws ParseException {
		String token;
		if (unparsedToken != null) {
			token = unparsedToken;
			unparsedToken = null;
			return token;
		}
		do {
			actTokenIndex = parseIndex;
			char c = parseChar();
			if (c == 0) {
				return null;
			}
			// Parentheses come back as the constant strings themselves so that callers can compare
			// them with ==; tokens built below are new strings and never match that way.
			if (c == CHAR_STARTBLK) {
				return TOKEN_STARTBLK;
			}
			else if (c == CHAR_ENDBLK) {
				return TOKEN_ENDBLK;
			}
			byte flag = getCharInfo(c);
			if (flag == 0) {
				throw new ParseException(ParseException.ILLEGAL_CHARACTER, parseIndex - 1);
			}
			if ((flag & FLAG_SKIP) != 0) {
				continue;
			}
			StringBuffer sb = new StringBuffer(64);
			// Characters of the same type join into one token, and a type change, whitespace or
			// parenthesis is unread to start the next token: "x1+=2" gives "x1", "+=" and "2".
			int flagtype = flag & 0x0F;
			do {
				sb.append(c);
				if ((flag & FLAG_LAST) != 0) {
					break;
				}
				c = parseChar();
				if (c == 0) {
					break;
				}
				if (c == CHAR_STARTBLK || c == CHAR_ENDBLK) {
					parseIndex--;
					break;
				}
				flag = getCharInfo(c);
				if (flag == 0) {
					throw new ParseException(ParseException.ILLEGAL_CHARACTER, parseIndex - 1);
				}
				int newtype = flag & 0x0F;
				if (((flag & (FLAG_FIRST + FLAG_SKIP)) != 0) || (flagtype != newtype)) {
					parseIndex--;
					break;
				}
			}
			while (true);
			return sb.toString();
		}
		while (true);
	}

	private void unparseToken(String token) {
		unparsedToken = token;
	}

	/**
	 * Recursive, left-to-right parsing by binding level
	 */
	private Expression parseExpression(int lastBindingLevel) throws ParseException {
		// Parses one operand, then absorbs infix operators that bind tighter than
		// lastBindingLevel. An operator at an equal level goes back to the caller, so operators of
		// one level associate to the left: "a - b - c" becomes (a - b) - c.
		Expression expr = null;
		String token = parseToken();
		if (token == null) {
			throw new ParseException(ParseException.EXPRESSION_EXPECTED, actTokenIndex);
		}
		if (token == TOKEN_ENDBLK) {
			throw new ParseException(ParseException.UNEXPECTED_CLOSE_BRACE, parseIndex - 1);
		}
		/*
		 * Prefix or single lvalue
		 */
		PrefixOperation poper;
		if (token == TOKEN_STARTBLK) {
			// The level resets to -1 inside parentheses, so every operator up to the matching ')'
			// belongs to the group.
			expr = parseExpression(-1);
			if (expr == null) {
				throw new ParseException(ParseException.TOO_MUCH_OPEN_BRACES);
			}
			token = parseToken();
			// The group parse returns only at a pushed-back ')' or at the end, so anything else
			// here means the input ended early, as in "(a+b".
			if (token != TOKEN_ENDBLK) {
				throw new ParseException(ParseException.EXPECTED_CLOSE_BRACE, actTokenIndex);
			}
		}
		else if ((poper = getPrefixOperation(token)) != null) {
			expr = parseExpression(poper.getBindingLevel());
			poper.setPostArgument(expr);
			expr = poper;
		}
		else {
			expr = getLValue(token);
			if (expr == null) {
				throw new ParseException(ParseException.UNDEFINED_LVALUE, actTokenIndex);
			}
		}
		/*
		 * Infix or let's give up
		 */
		InfixOperation ioper;
		while ((ioper = parseInfixOperation(lastBindingLevel)) != null) {
			ioper.setPreArgument(expr);
			expr = ioper;
		}
		return expr;
	}

	private InfixOperation parseInfixOperation(int lastBindingLevel) throws ParseException {
		String token = parseToken();
		if (token == null) {
			return null;
		}
		if (token == TOKEN_ENDBLK) {
			unparseToken(TOKEN_ENDBLK);
			return null;
		}
		if (token == TOKEN_STARTBLK) {
			throw new ParseException(ParseException.UNEXPECTED_OPEN_BRACE, actTokenIndex);
		}
		InfixOperation ioper = getInfixOperation(token);
		if (ioper == null) {
			throw new ParseException(ParseException.INFIXOPERATION_EXPECTED, actTokenIndex);
		}
		// With '+' at level 1 and '*' at level 2, take "a * b + c". The right side of '*' is
		// parsed at level 2, meets '+', unreads it and returns b, so '+' later takes a * b as its
		// left side.
		if (lastBindingLevel >= ioper.getBindingLevel()) {
			unparseToken(token);
			return null;
		}
		Expression expr = parseExpression(ioper.getBindingLevel());
		if (expr == null) {
			throw new ParseException(ParseException.EXPRESSION_EXPECTED, actTokenIndex);
		}
		ioper.setPostArgument(expr);
		return ioper;
	}

}
