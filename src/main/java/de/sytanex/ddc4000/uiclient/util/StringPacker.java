/*
 * Shortens strings by replacing their prefix up to the last separator with a two-digit hex index
 * into a template table, and expands them back. pack adds unknown prefixes to the table, so the
 * packing and unpacking sides must hold the same templates in the same order for the indices to
 * match.
 */
package de.sytanex.ddc4000.uiclient.util;

/**
 * StringPacker
 *
 * Class to use message compression
 */

public class StringPacker {

	private final char separatorChar;
	private final char markChar;

	private String[] templates;
	private int templateCount;
	
	private static final String hexChars = "0123456789ABCDEF";

	public StringPacker(int maxTemplates, char sepChar, char markChar) {
		// At most 256 templates, so an index always fits in two hex digits.
		if (maxTemplates < 1 || maxTemplates > 256) {
			throw new IllegalArgumentException();
		}
		separatorChar = sepChar;
		this.markChar = markChar;
		templates = new String[maxTemplates];
		templateCount = 0;
	}

	public synchronized void init() {
		for (int i = 0; i < templateCount; i++)
			templates[i] = null;
		templateCount = 0;
	}

	public synchronized void addTemplate(String template) {
		if (templateCount < templates.length && template != null)
			templates[templateCount++] = template;
	}

	public synchronized String pack(String s) {
		if (s == null)
			return null;
		int slen = s.length();
		// Strings of one character, strings already starting with markChar, strings with no
		// separator past position 0, and strings with a new prefix once the table is full all come
		// back unchanged.
		if (slen > 1 && s.charAt(0) != markChar) {
			int idx = s.lastIndexOf(separatorChar);
			if (idx <= 0)
				return s;
			String templ = s.substring(0, idx);
			int templi = 0;
			while (templi < templateCount && !templates[templi].equals(templ)) {
				templi++;
			}
			if (templi == templateCount) {
				if (templateCount >= templates.length) {
					return s;
				} else {
					templates[templateCount++] = templ;
				}
			}
			// E.g. with separator '.' and mark '~', "a.b.c", whose prefix "a.b" is template 0,
			// packs to "~00c".
			StringBuffer sb = new StringBuffer(slen - idx + 4);
			sb.append(markChar);
			sb.append(hexChars.charAt((templi >> 4) & 0x0f));
			sb.append(hexChars.charAt(templi & 0x0f));
			sb.append(s.substring(idx + 1));
			return sb.toString();
		}
		else
		{
			return s;
		}
	}

	public synchronized String unpack(String s) {
		if (s == null || s.length() < 3)
			return s;
		char c1 = s.charAt(0);
		if (c1 != markChar)
			return s;
		c1 = s.charAt(1);
		char c2 = s.charAt(2);
		int val;
		// Only uppercase hex digits are accepted; any other character, or an index not yet in the
		// table, leaves s unchanged.
		if (c1 >= '0' && c1 <= '9')
			val = (c1 - '0') << 4;
		else if (c1 >= 'A' && c1 <= 'F')
			val = (c1 - 'A' + 10) << 4;
		else
			return s;
		if (c2 >= '0' && c2 <= '9')
			val += (c2 - '0');
		else if (c2 >= 'A' && c2 <= 'F')
			val += c2 - 'A' + 10;
		else
			return s;
		if (val >= templateCount)
			return s;
		String templ = templates[val];
		StringBuffer sb = new StringBuffer(templ.length() + s.length());
		sb.append(templ).append(separatorChar).append(s.substring(3));
		return sb.toString();
	}
}
