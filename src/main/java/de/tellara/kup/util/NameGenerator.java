/*
 * Builds names by two schemes. generate turns "name" into "name(2)" and bumps an existing "(n)"
 * suffix. The other scheme forms "type$NNNNN" names from a per-type counter in a static map.
 * registerName raises that counter past names already in use, so getFreeName does not reissue
 * them.
 */
package de.tellara.kup.util;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public final class NameGenerator{
	
	/**
	 * Maps a name type to the next number getFreeName will use.
	 */
	private static final HashMap<String, Integer> counterMap = new HashMap<String, Integer>();

	private static Pattern namePattern = null;

	public static String generate(String aName) {
		if (aName == null) aName = "Unnamed";
		
		// Compiled on first use and reused after that.
		if (namePattern == null) {
			try {
				namePattern = Pattern.compile("(.*)\\((\\d*)\\)", Pattern.UNICODE_CASE);
			} catch (PatternSyntaxException pse) {
				pse.printStackTrace();
				return "ERROR";
			}
		}

		Matcher matcher = namePattern.matcher(aName);

		// Examples: "Box" gives "Box(2)", "Box(2)" gives "Box(3)", and "Box()" gives "Box(2)"
		// because empty digits keep num at 1.
		if (!matcher.matches()) return aName + "(2)";

		String s = matcher.group(2);
		int num = 1;

		if (s != null && !s.isEmpty()) {
			try {
				num = Integer.parseInt(s);
			} catch (NumberFormatException nfe) {
				// Digits too large for int make the whole name get "(2)" appended, so
				// "X(99999999999)" becomes "X(99999999999)(2)".
				return aName + "(2)";
			}
		}

		return matcher.group(1) + '(' + (num + 1) + ')';
	}

	/**
	 * Es wird versucht, anhand des Namens die Namens-Zähler hochzusetzen.
	 */

	public static void registerName(String aName) {
		if (aName == null) return;
		// Splits at the first '$' and parses the rest. "Part$00007" sets the counter for "Part" to
		// 8 unless it is already higher. Names without '$' or without a non-negative number are
		// ignored.
		int idx = aName.indexOf('$');
		if (idx < 0) return;
		String nametype = aName.substring(0, idx);
		int num = -1;
		try {
			num = Integer.parseInt(aName.substring(idx + 1));
		} catch (Exception e) {
			// Fehler verschlucken
		}
		if (num < 0) return;
		Integer cnt = counterMap.get(nametype);
		if (cnt != null && cnt.intValue() > num) return;
		counterMap.put(nametype, num + 1);
	}

	public static String getFreeName(String aNameType) {
		if (aNameType == null) aNameType = "";
		Integer cnt = counterMap.get(aNameType);
		int num = 0;
		if (cnt != null) num = cnt.intValue();
		// An unset or non-positive counter starts at 1. Numbers are zero-padded to five digits and
		// grow wider past 99999. A fresh "Part" gives "Part$00001" and leaves the counter at 2.
		if (num <= 0) num = 1;
		String s = String.format("%s$%05d", aNameType, num);
		counterMap.put(aNameType, num + 1);
		return s;
	}

	public static boolean isGeneratedName(String aName, String aNameType) {
		if (aName == null) return false;
		if (aNameType == null) aNameType = "";
		int len = aName.length();
		// The name must be longer than the type, start with it, and be followed by '$' and digits
		// only. Because zero digits also pass, "Part$" counts as generated.
		if (aName == null || len <= (aNameType.length()) || !aName.startsWith(aNameType)) return false;
		if (aName.charAt(aNameType.length()) != '$') return false;
		for (int i = aNameType.length() + 1; i < len; ++i) {
			char c = aName.charAt(i);
			if (c < '0' || c > '9') return false;
		}
		return true;
	}

}
