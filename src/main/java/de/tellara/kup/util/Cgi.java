/*
 * Encodes and decodes CGI-style query strings. encodeCommand builds "name?key=value&…" from a flat
 * array that alternates keys and values, escaping through appendEncoded. decode splits such a
 * string at '&' and '=' back into the same alternating layout, with decodePart reversing percent
 * and plus coding. hasArgument, getArgumentValue and removeArgument work on that layout. Non-ASCII
 * text is carried as UTF-8 bytes through UTF8.
 */
package de.tellara.kup.util;

public final class Cgi {
	/**
	 * baut aus COMMAND und Paar-Werten eine Anfragezeichenkette
	 * @param aName        der Name des Kommandos
	 * @param anArguments  die Argumente (paarweise Name=Wert, wobei Name auch null sein darf)
	 * @return  die komplette Anfragezeichenkette
	 */
	public static String encodeCommand(String aName, String[] anArguments) {
		StringBuilder sb = new StringBuilder(1024);
		appendEncoded(sb, aName);

		// Pairs are read as (i - 1, i), so an odd trailing element is ignored. A null value skips
		// its pair, and a null key writes the value alone; for example, {"a", "x y", null, "z"}
		// gives "cmd?a=x%20y&z".
		if (anArguments != null && anArguments.length > 1) {
			boolean firsttime = true;
			for (int i = 1; i < anArguments.length; i += 2) {
				String key = anArguments[i - 1];
				String val = anArguments[i];
				if (val == null) continue;
				// '?' precedes the first pair actually written and '&' each later one, so skipped
				// pairs never consume the '?'.
				if (firsttime) {
					sb.append('?');
					firsttime = false;
				}
				else {
					sb.append('&');
				}
				if (key != null) {
					appendEncoded(sb, key);
					sb.append('=');
				}
				appendEncoded(sb, val);
			}
		}
		return sb.toString();
	}

	public static String encode(String aString) {
		if (aString == null) return null;
		
		StringBuilder sb = new StringBuilder(3 * aString.length());
		// When nothing needed escaping the input object itself is returned.
		if (appendEncoded(sb, aString)) return sb.toString();
		return aString;
	}

	/**
	 * Chars 0 and above 127 become the bytes from UTF8.toUTF8, each as %XX; chars up to space and
	 * the delimiter set are escaped by their own code, and all others are copied. The result tells
	 * whether anything was escaped, and null appends nothing and returns false.
	 */
	public static boolean appendEncoded(StringBuffer aStringBuffer, String aString) { if (aString == null) return false;

		int len = aString.length();
		boolean escaped = false;

		for (int i = 0; i < len; i++) {
			char c = aString.charAt(i);
			if ((c == 0) || (c > 127)) {
				byte[] ba = UTF8.toUTF8(c);
				for (int j = 0; j < ba.length; j++) {
					Cgi.appendCgiByte(aStringBuffer, ba[j]);
				}
				escaped = true;
			}
			else {
				// For example, '=' becomes "%3D" and space becomes "%20".
				if ((c <= 32) || ("+%?&#='\"\\".indexOf(c) >= 0)) {
					Cgi.appendCgiByte(aStringBuffer, (byte) c);
					escaped = true;
				}
				else aStringBuffer.append(c);
			}
		}
		return escaped;
	}

	/**
	 * Same logic as the StringBuffer overload; the two must be changed together.
	 */
	public static boolean appendEncoded(StringBuilder aStringBuilder, String aString) { if (aString == null) return false;

		int len = aString.length();
		boolean escaped = false;

		for (int i = 0; i < len; i++) {
			char c = aString.charAt(i);
			if ((c == 0) || (c > 127)) {
				byte[] ba = UTF8.toUTF8(c);
				for (int j = 0; j < ba.length; j++) {
					Cgi.appendCgiByte(aStringBuilder, ba[j]);
				}
				escaped = true;
			}
			else {
				if ((c <= 32) || ("+%?&#='\"\\".indexOf(c) >= 0)) {
					Cgi.appendCgiByte(aStringBuilder, (byte) c);
					escaped = true;
				}
				else aStringBuilder.append(c);
			}
		}
		return escaped;
	}

	/**
	 * zerlegt eine Zeichenkette, die entweder blanke Schluessel oder paarweise Schluessel-Wert-Angaben, getrennt
	 * durch & enthaelt, wobei in Schluessel und Wert das &, das Prozent-Zeichen und alle Zeichen bis zum
	 * Leerzeichen kodiert sein müssen
	 * @param aString  das zu zerlegende Konstrukt
	 * @return das Feld der Werte, wobei abwechselnd der ggfs. vorhandene Schluessel (sonst null) und der Wert angegeben wird
	 */
	public static String[] decode(String aString) throws IllegalArgumentException {
		if (aString == null) return null;
		if (aString.length() <= 0) return new String[0];

		// Fixed 100 slots and two per piece, so at most 50 pieces are kept and the rest of the
		// input is ignored.
		String[] parts = new String[100];
		int partCount = 0;

		int lastidx = 0;
		// lastidx=-1: Ende erreicht
		while ((lastidx >= 0) && (partCount < parts.length)) {
			int idx = aString.indexOf('&', lastidx);
			String s;
			if (idx >= 0) {
				s = aString.substring(lastidx, idx);
				lastidx = idx + 1;
			}
			else {
				s = aString.substring(lastidx);
				lastidx = -1;
			}
			// der String "s" enthaelt das Paar Schluessel-Wert
			int partidx = s.indexOf('=');
			// A piece without '=' gets a null key; otherwise it splits at the first '=', so
			// "a=b=c" gives key "a" and value "b=c". An empty piece, as in "a&&b", yields (null,
			// "").
			if (partidx < 0) {
				parts[partCount++] = null;
				parts[partCount++] = Cgi.decodePart(s);
			}
			else {
				parts[partCount++] = Cgi.decodePart(s.substring(0, partidx));
				parts[partCount++] = Cgi.decodePart(s.substring(partidx + 1));
			}
		}

		if (partCount <= 0) return new String[0];
		String[] ret = new String[partCount];
		System.arraycopy(parts, 0, ret, 0, partCount);
		return ret;
	}

	/**
	 * decodiert ein Teil der Kommandozeile gemaess den CGI-Regeln, dabei können Bytes dieses Bereiches
	 * mit %-Kodierung versehen sein, ebenso wird ein + als Blank kodiert
	 * das Ergebnis ist aber immer eine korrekte UTF8-Kodierung, intern Unicode
	 * @param aString  die Kommandozeile (inkl. Werte)
	 * @return   der dekodierte Teil (bereits UTF8 bzw. Unicode-interpretiert)
	 * @throws IllegalArgumentException wenn die Kommandozeile kein korrekt kodiertes CGI ist
	 */
	public static String decodePart(String aString) throws IllegalArgumentException {
		if ((aString == null) || (aString.length() <= 0)) return aString;

		int len = aString.length();
		// Each input char produces at most one byte, so len bytes always suffice.
		byte[] buf = new byte[len]; // genügend Puffer
		int bufcnt = 0; // soviel drin

		boolean changed = false;
		for (int i = 0; i < len;) {
			char c = aString.charAt(i++);
			if (c == '+') {
				buf[bufcnt++] = 32;
				changed = true;
			}
			else {
				if (c == '%') {
					// Hex-kodiertes Byte
					if ((i + 1) >= len) throw new IllegalArgumentException();
					int val = Cgi.getDecoded(aString.charAt(i), aString.charAt(i + 1));
					i += 2;
					if (val < 0) throw new IllegalArgumentException();
					buf[bufcnt++] = (byte) (val & 0xFF);
					changed = true;
				}
				else {
					// Plain chars above 255 cannot be held in one byte and are rejected.
					if (c > 255) throw new IllegalArgumentException();
					buf[bufcnt++] = (byte) (c & 0xFF);
				}
			}
		}
		// Input without '+' or '%' is returned as is, without UTF-8 reinterpretation; otherwise
		// the bytes are decoded, for example "%C3%A4" gives bytes C3 A4 and thus "ä".
		if ( !changed) return aString;

		return UTF8.toString(buf, 0, bufcnt);
	}

	/**
	 * gibt an, ob der Schluessel vorhanden ist
	 * equals() nutzen, d.h. null-saves!
	 * @param anArguments die Schluessel-Zeichenketten-Argumentliste
	 * @param aKey        der Schluessel, nach dem gesucht werden soll
	 * @return vorhanden?
	 */
	public static boolean hasArgument(String[] anArguments, String aKey) {
		if (anArguments == null) return false;
		// Keys sit at even indexes; the first match wins, and a null key matches a null entry.
		for (int i = 1; i < anArguments.length; i += 2) {
			if (Cgi.equals(aKey, anArguments[i - 1])) return true;
		}
		return false;
	}

	/**
	 * gibt den Wert zum Schluessel zurueck.
	 * @param anArguments die Schluessel-Zeichenketten-Argumentliste
	 * @param aKey        der Schluessel, nach dem gesucht werden soll
	 * @return der Inhalt oder null, wenn nicht vorhanden
	 */
	public static String getArgumentValue(String[] anArguments, String aKey) {
		if (anArguments == null) return null;
		for (int i = 1; i < anArguments.length; i += 2) {
			if (Cgi.equals(aKey, anArguments[i - 1])) return anArguments[i];
		}
		return null;
	}

	/**
	 * entfernt das Argument mit dem Schluessel mitsamt dem Werte und gibt
	 * die reduzierte Liste zurueck.
	 * Das originale Feld bleibt unverändert
	 * @param anArguments die Schluessel-Zeichenketten-Argumentliste
	 * @param aKey        der Schluessel, nach dem gesucht werden soll
	 * @return die verkuerzte Kopie als neue Instanz oder das originale Feld, wenn
	 *     der Schluessel nicht vorhanden war
	 */
	public static String[] removeArgument(String[] anArguments, String aKey) {
		if (anArguments == null) return null;
		for (int i = 1; i < anArguments.length; i += 2) {
			if (Cgi.equals(aKey, anArguments[i - 1])) {
				// muss wirklich entfernt werden
				String[] sa = new String[anArguments.length - 2];
				int pos = i - 1; // die Position des Feldes, wo der Schluessel zu finden war
				if (pos > 0) System.arraycopy(anArguments, 0, sa, 0, pos); // Anfang kopieren
				System.arraycopy(anArguments,pos+2,sa,pos,anArguments.length-pos-2); // und den Rest hinter dem Paar
				return sa;
			}
		}
		return anArguments;
	}

	private static boolean equals(String s1, String s2) {
		// Null-tolerant comparison used for all key lookups.
		if (s1 == s2) return true; // gleiche Referenz oder beide null
		if ((s1 == null) || (s2 == null)) return false; // nur 1 war null
		return s1.equals(s2);
	}

	/**
	 * erzeugt für ein Byte den Eintrag mit fuehrendem "%" und zweistelligem Hex-Wert
	 * @param aStringBuffer   wohin
	 * @param aByte           was
	 */
	private static void appendCgiByte(StringBuffer aStringBuffer, byte aByte) {
		aStringBuffer.append('%');
		// The byte is signed and the shift extends the sign, but & 0x0F masks it, so (byte) 0xC3
		// gives 'C' and '3'.
		aStringBuffer.append(Cgi.HEX_CHARS.charAt((aByte >> 4) & 0x0F));
		aStringBuffer.append(Cgi.HEX_CHARS.charAt(aByte & 0x0F));
	}

	/**
	 * erzeugt für ein Byte den Eintrag mit fuehrendem "%" und zweistelligem Hex-Wert
	 * @param aStringBuilder   wohin
	 * @param aByte           was
	 */
	private static void appendCgiByte(StringBuilder aStringBuilder, byte aByte) {
		aStringBuilder.append('%');
		aStringBuilder.append(Cgi.HEX_CHARS.charAt((aByte >> 4) & 0x0F));
		aStringBuilder.append(Cgi.HEX_CHARS.charAt(aByte & 0x0F));
	}

	/**
	 * decodiert die Hex-Ziffern zu einem Wert.
	 * @param aChar1  die erste Ziffer
	 * @param aChar2 die zweite Ziffer
	 * @return  der Wert der Hexziffern
	 */
	private static int getDecoded(char aChar1, char aChar2) {
		int val1 = Cgi.getHexVal(aChar1);
		int val2 = Cgi.getHexVal(aChar2);
		if ((val1 < 0) || (val2 < 0)) throw new IllegalArgumentException();
		// For example, '3' and 'd' give 3 * 16 + 13 = 61.
		return (val1 << 4) + val2;
	}

	/**
	 * decodiert eine Hexziffer
	 * @param aChar die Hexziffer
	 * @return seinen Wert oder -1, wenn nichts Hexiges
	 */
	private static int getHexVal(char aChar) {
		// Both letter cases are accepted when decoding, while encoding always writes uppercase
		// from HEX_CHARS.
		if ((aChar >= '0') && (aChar <= '9')) return aChar - '0';
		if ((aChar >= 'A') && (aChar <= 'F')) return 10 + aChar - 'A';
		if ((aChar >= 'a') && (aChar <= 'f')) return 10 + aChar - 'a';
		return -1;
	}

	private static final String HEX_CHARS = "0123456789ABCDEF";

}
