/*
 * Exercises IpV4Utils, which parses dotted IPv4 text into short arrays, checks masks and derives
 * network areas, and JavaScriptUtils, which compiles a script once and evaluates it with an
 * optional time limit. A script's result is whatever it assigns to returnValue, and the second
 * eval argument comes back when it assigns nothing. The timeout test also checks that no
 * evaluation thread survives a stopped script.
 */
package de.tellara.kup.util;

import static org.junit.jupiter.api.Assertions.*;

import javax.script.CompiledScript;
import javax.script.ScriptException;

import org.junit.jupiter.api.Test;

/** IPv4 helpers and JavaScript through the nashorn engine. */
class NetScriptTest {

	@Test
	void ipAddressesMasksAndAreas() {
		short[] ip = IpV4Utils.getAddressBytes("127.168.200.77");
		short[] mask = IpV4Utils.getAddressBytes("255.255.255.0");
		assertEquals("127.168.200.77", IpV4Utils.getAddressString(ip));
		assertTrue(IpV4Utils.isIpMask(mask));
		short[] area = IpV4Utils.getIpArea(ip, mask);
		assertEquals("127.168.200.0", IpV4Utils.getAddressString(area));
		assertTrue(IpV4Utils.isIpArea(area, mask));
		// The host address is not an area because its last octet, 77, is not zero where the mask
		// is zero.
		assertFalse(IpV4Utils.isIpArea(ip, mask));
	}

	@Test
	void onlyContiguousMasksAndValidAddressesPass() {
		// A mask passes when its one bits run unbroken from the left, including the all-zero and
		// all-one masks.
		for (String m : new String[] { "255.255.254.0", "0.0.0.0", "255.255.255.255", "128.0.0.0" })
			assertTrue(IpV4Utils.isIpMask(IpV4Utils.getAddressBytes(m)), m);
		// Each of these has a zero bit before a one bit, for example 253 in the third octet.
		for (String m : new String[] { "255.0.255.0", "255.255.253.0", "254.255.0.0" })
			assertFalse(IpV4Utils.isIpMask(IpV4Utils.getAddressBytes(m)), m);
		// Too few or too many parts, an octet above 255 and a non-numeric part all give null
		// rather than an exception.
		for (String a : new String[] { "1.2.3", "1.2.3.256", "1.2.3.x", "1.2.3.4.5" })
			assertNull(IpV4Utils.getAddressBytes(a), a);
		// Unlike isIpMask, which reports false, getIpArea throws for a mask with gaps.
		assertThrows(IllegalArgumentException.class,
				() -> IpV4Utils.getIpArea(IpV4Utils.getAddressBytes("1.2.3.4"), IpV4Utils.getAddressBytes("255.0.255.0")));
	}

	@Test
	void scriptsReturnThroughReturnValue() throws Exception {
		CompiledScript cs = JavaScriptUtils.compile("var x = 6 * 7; returnValue = 'answer ' + x;");
		assertEquals("answer 42", JavaScriptUtils.eval(cs, "void"));
		assertEquals("answer 42", JavaScriptUtils.eval(cs, "void", 5000));
		// The script never sets returnValue, so the given default "void" is returned.
		assertEquals("void", JavaScriptUtils.eval(JavaScriptUtils.compile("var y = 1;"), "void"));
		// A call to an undefined function fails at run time and surfaces as ScriptException, also
		// on the timed path.
		assertThrows(ScriptException.class, () -> JavaScriptUtils.eval(JavaScriptUtils.compile("undefinedFunction();"), null, 5000));
	}

	@Test
	void slowScriptTimesOut() throws Exception {
		CompiledScript slow = JavaScriptUtils.compile("java.lang.Thread.sleep(20000); returnValue = 1;");
		long t0 = System.currentTimeMillis();
		// A 200 ms limit against a 20 s sleep must throw TimeoutException; the next check requires
		// this to happen well within 5 s.
		assertThrows(JavaScriptUtils.TimeoutException.class, () -> JavaScriptUtils.eval(slow, null, 200));
		assertTrue(System.currentTimeMillis() - t0 < 5000);
		// A busy loop that never sleeps must also be stopped by the limit.
		assertThrows(JavaScriptUtils.TimeoutException.class, () -> JavaScriptUtils.eval(JavaScriptUtils.compile("while (true) {}"), null, 200));
		// The pause gives the stopped evaluation threads time to end before no live thread of
		// class EvalThread may remain.
		Thread.sleep(500);
		assertFalse(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getClass().getSimpleName().equals("EvalThread")));
	}
}
