/*
 * Tests NumericExpressionParser: the printed form from main, evaluation of operators, functions
 * and constants, left binding and precedence, and ParseException codes, positions and messages
 * taken from the Messages bundle. runMain captures what main prints so the first test can compare
 * it.
 */
package de.tellara.kup.util.expr;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import de.tellara.kup.util.messages.Messages;

/** The kup NumericExpressionParser and its ParseException texts from the Messages bundle. */
class ExpressionsTest {

	/**
	 * Standard output is swapped for a buffer and restored in finally, even if main throws; the
	 * trimmed text is returned.
	 */
	static String runMain(String formula) {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			NumericExpressionParser.main(new String[] { formula });
		} finally {
			System.setOut(old);
		}
		return out.toString().trim();
	}

	@Test
	void parsesAndEvaluatesFormulas() throws Exception {
		// main prints the parsed tree with explicit parentheses, then ": " and the double value,
		// so 2 * 3 binds first and gives 7.0.
		assertEquals("1 + (2 * 3): 7.0", runMain("1 + 2 * 3"));
		NumericExpressionParser nep = new NumericExpressionParser();
		assertEquals(1024.0, nep.parse("2 ** 10").evaluate());
		// div yields an integer, 3 for 7 div 2, while ** yields a double.
		assertEquals(3, nep.parse("7 div 2").evaluate());
		assertEquals(Boolean.TRUE, nep.parse("sqrt(16) > 3 AND NOT off").evaluate());
		// ~ is the bitwise complement, so ~5 gives -6.
		assertEquals(-6, nep.parse("~5").evaluate());
		assertEquals(Math.PI, nep.parse("pi").evaluate());
		// Blank input gives null instead of an exception.
		assertNull(nep.parse("  "));
	}

	@Test
	void syntaxErrorsCarryCodePositionAndBundleText() {
		NumericExpressionParser nep = new NumericExpressionParser();
		// The missing closing brace is detected at index 6, just past the end of the six-character
		// input.
		ParseException pe = assertThrows(ParseException.class, () -> nep.parse("2 * (3"));
		assertEquals(ParseException.EXPECTED_CLOSE_BRACE, pe.getErrorCode());
		assertEquals(6, pe.getErrorIndex());
		// The message is the error text, then the position text, then the index.
		assertEquals(Messages.getString("ParseException.RIGHT_BRACE_EXPECTED")
				+ Messages.getString("ParseException.INFIX_AT_POSITION") + "6", pe.getMessage());
		// Messages marks a missing key as !key!, so no "!" shows that both keys were found.
		assertFalse(pe.getMessage().contains("!"));
		assertEquals(ParseException.UNDEFINED_LVALUE, assertThrows(ParseException.class, () -> nep.parse("foo")).getErrorCode());
		assertEquals(ParseException.EXPRESSION_EXPECTED, assertThrows(ParseException.class, () -> nep.parse("2 +")).getErrorCode());
		assertEquals(ParseException.INFIXOPERATION_EXPECTED, assertThrows(ParseException.class, () -> nep.parse("1 2")).getErrorCode());
	}

	@Test
	void sameLevelBindsLeftAndHigherLevelFirst() throws Exception {
		NumericExpressionParser nep = new NumericExpressionParser();
		// Left binding gives (10 - 2) - 3 = 5, not 10 - (2 - 3) = 11.
		assertEquals(5.0, nep.parse("10 - 2 - 3").evaluate());
		// + binds before ==, so the left side is true and the whole OR is true.
		assertEquals(Boolean.TRUE, nep.parse("1 + 1 == 2 OR 1 / 0 < 0").evaluate());
		assertEquals(9.0, nep.parse("(1 + 2) * 3").evaluate());
	}
}
