/*
 * Tests NumericExpressionParser through a subclass that supplies two variables. It covers mixed
 * integer and double arithmetic, word and symbol forms of the logical operators, the error for an
 * undefined name, the error text printed by main, and rounding of numbers where an integer or
 * boolean is needed.
 */
package de.sytanex.ddc4000.uiclient.util.expr;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/** NumericExpressionParser as ExpressionVariable and VarSetAction join it. */
class ExpressionsTest {

	/** Resolves variable names like VarSetAction does; other names stay undefined. */
	static class VarParser extends NumericExpressionParser {
		/**
		 * The super lookup runs first, so names the parser knows itself win. Any name not found
		 * here returns null, and parse then fails with UNDEFINED_LVALUE.
		 */
		public Expression getLValue(String aName) {
			Expression ex = super.getLValue(aName);
			if (ex != null) return ex;
			if (aName.equals("temp")) return new ConstIntegerLValue(21);
			if (aName.equals("rate")) return new ConstDoubleLValue(0.25);
			return null;
		}
	}

	@Test
	void formulasOverVariables() throws Exception {
		VarParser p = new VarParser();
		// 21 * 2 + 0.25 * 2 = 42.5. The result is a double because rate is one, and toIntegerValue
		// rounds it to 43.
		Object result = p.parse("temp * 2 + rate * 2").evaluate();
		assertEquals(42.5, result);
		assertEquals(43, NumericExpressionParser.toIntegerValue(result));
		assertEquals(Boolean.TRUE, p.parse("temp >= 21 AND temp mod 2 == 1").evaluate());
		assertEquals(Boolean.TRUE, p.parse("temp>20&&temp<22").evaluate());
		assertEquals(ParseException.UNDEFINED_LVALUE,
				assertThrows(ParseException.class, () -> p.parse("temp + humidity")).getErrorCode());

		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// main prints its syntax error to System.out, which is captured here and restored in
		// finally.
		System.setOut(new PrintStream(out, true));
		try {
			NumericExpressionParser.main(new String[] { "2 * (3" });
		} finally {
			System.setOut(old);
		}
		assertEquals("Syntax ERROR: ')' expected at position 6", out.toString().trim());
	}

	@Test
	void numbersRoundWhereIntegersOrBooleansAreNeeded() throws Exception {
		NumericExpressionParser p = new NumericExpressionParser();
		// The operands are rounded first: 7.6 becomes 8 and 2.4 becomes 2, and 8 div 2 is 4.
		// Likewise 0.4 rounds to 0, so NOT gives true.
		assertEquals(4, p.parse("7.6 div 2.4").evaluate());
		assertEquals(Boolean.TRUE, p.parse("NOT 0.4").evaluate());
		assertEquals(0, NumericExpressionParser.toIntegerValue(Boolean.FALSE));
		assertThrows(IllegalArgumentException.class, () -> NumericExpressionParser.toDoubleValue("1"));
	}
}
