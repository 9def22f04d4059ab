/*
 * Holds an IPv4 address as dotted decimal text and keeps the four numbers in ipValues alongside
 * it. Whole-value writes go through getIP, which requires four numbers of at most 255 and then
 * stores the text rebuilt in normalized form. The parts ip1 to ip4 read and write single numbers,
 * checked by getIPPart or a range test, and then rebuild the full text. Any other part name goes
 * to the base class.
 */
package de.sytanex.ddc4000.uiclient.dt.variable;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.util.Logger;

/**
 * Variable, die ihren Wert als IP-Adresse abspeichert.
 */
public final class IPVariable extends Variable {

	/**
	 * Valuepart für den ersten IP-Anteil.
	 */
	public static final String PART_IP1 = "ip1";
	
	/**
	 * Valuepart für den zweiten IP-Anteil.
	 */
	public static final String PART_IP2 = "ip2";
	
	/**
	 * Valuepart für den dritten IP-Anteil.
	 */
	public static final String PART_IP3 = "ip3";
	
	/**
	 * Valuepart für den vierten IP-Anteil.
	 */
	public static final String PART_IP4 = "ip4";
	
	/**
	 * Parsed numbers of the stored address, index 0 for ip1; it is null until the first valid
	 * write, and part reads then give "" or the default.
	 */
	private int[] ipValues;
	
	/**
	 * Erzeugt eine neue IP-Variable bei dem angegebenen Steuerungszentrum wie eine normale Variable, 
	 * aber mit der Typenkennung 0.
	 * @param center	Steuerungszentrum, bei der die Variable dem System bekanntgegeben wird
	 */
	IPVariable(Center center) {
		super(center, 0, 20);
	}
	
	public void clearValue() {
		ipValues = null;
		super.clearValue();
	}
	
	/**
	 * Ermittelt, ob eine Variable grundsätzlich zur direkten Bearbeitung in Frage kommt.
	 * @return	immer <code>true</code>
	 */
	public boolean isEditable() {
		return(true);
	}
		
	/**
	 * Setzt die Variable auf den angegebenen Wert, wenn dieser den Formaterfordernissen entspricht.
	 * @param ca	Zeichenarray, welches die Daten für den Variablenwert enthält
	 * @param offset Startdatenindex im Zeichenarray
	 * @param count	Anzahl zu setzender Zeichen 
	 */
	public void setValue(char[] ca, int offset, int count) {
		if(ca != null && count > 0) {
			int[] ips = getIP(ca, offset, count);
			if(ips == null) {
				// Invalid text is logged and ignored; the stored value and ipValues stay as they
				// were.
				Logger.info("Format-Error setting IP-variable '"+getName()+"' to value '"+
					(new String(ca, offset, count))+"'");
				return;
			}
			ipValues = ips;
			StringBuffer sb = new StringBuffer(20);
			sb.append(ips[0]);
			sb.append('.');
			sb.append(ips[1]);
			sb.append('.');
			sb.append(ips[2]);
			sb.append('.');
			sb.append(ips[3]);
			offset = 0;
			count = sb.length();
			ca = sb.toString().toCharArray();
		}
		else
			ipValues = null;
		// The text changes, so the cached number conversions are invalidated.
		longValueValid = false;
		doubleValueValid = false;
		super._setValue(ca, offset, count);
	}

	/**
	 * Prüft, ob ein bestimmter Wert für die Variable zugelassen wäre.
	 * @param ca	Zeichenarray, welches die Daten für den Variablenwert enthält
	 * @param offset Startdatenindex im Zeichenarray
	 * @param count	Anzahl zu setzender Zeichen 
	 */
	public boolean isValidValue(char[] ca, int offset, int count) {
		if(ca == null || count == 0)
			return(false);
		// Exceptions from getIP, such as an offset and count reaching past the array, count as
		// invalid.
		try {
			return(getIP(ca, offset, count) != null);
		}
		catch(RuntimeException e) {
			return(false);
		}
	}

	/**
	 * Testet, ob ein Valuepart änderbar ist.
	 * Mögliche spezifische geschachtelte IP-Variable-Valueparts sind
	 * <ul>
	 * <li><code>ip1</code> - erster IP-Anteil</li>
	 * <li><code>ip2</code> - zweiter IP-Anteil</li>
	 * <li><code>ip3</code> - dritter IP-Anteil</li>
	 * <li><code>ip4</code> - vierter IP-Anteil</li>
	 * </ul>
	 * und die der Basisklasse.
	 * @param aPart	Name des Valueparts
	 * @return	<code>true</code> für die ip1-ip4-Valueparts, ansonsten das Ergebnis der Basisklasse
	 */
	public boolean isEditablePart(String aPart) {
		if(aPart.equals(PART_IP1))
			return(true);
		if(aPart.equals(PART_IP2))
			return(true);
		if(aPart.equals(PART_IP3))
			return(true);
		if(aPart.equals(PART_IP4))
			return(true);
		return(super.isEditablePart(aPart));
	}

	/**
	 * Liefert eine Kennung für den Typ des angegebenen Valueparts zurück. Mögliche
	 * spezifische geschachtelte IP-Variable-Valueparts sind
	 * <ul>
	 * <li><code>ip1</code> - erster IP-Anteil</li>
	 * <li><code>ip2</code> - zweiter IP-Anteil</li>
	 * <li><code>ip3</code> - dritter IP-Anteil</li>
	 * <li><code>ip4</code> - vierter IP-Anteil</li>
	 * </ul>
	 * und die der Basisklasse.
	 * @param aPart	Name des Valueparts
	 * @return	2 für die ip1-ip4-Valueparts, ansonsten das Ergebnis der Basisklasse
	 */
	public int getValueTypePart(String aPart) {
		if(aPart.equals(PART_IP1) || aPart.equals(PART_IP2) || aPart.equals(PART_IP3) || aPart.equals(PART_IP4))
			return(2);
		else
			return(super.getValueTypePart(aPart));
	}

	/**
	 * Part values come from ipValues and are not re-parsed from the text.
	 */
	public String getValuePart(String part) {
		if(part.equals(PART_IP1)) {
			if(ipValues == null)
				return("");
			else
				return(String.valueOf(ipValues[0]));
		}
		if(part.equals(PART_IP2)) {
			if(ipValues == null)
				return("");
			else
				return(String.valueOf(ipValues[1]));
		}
		if(part.equals(PART_IP3)) {
			if(ipValues == null)
				return("");
			else
				return(String.valueOf(ipValues[2]));
		}
		if(part.equals(PART_IP4)) {
			if(ipValues == null)
				return("");
			else
				return(String.valueOf(ipValues[3]));
		}
		return(super.getValuePart(part));
	}
	
	public long getValueAsLongPart(String part, long aDfltValue) {
		if(part.equals(PART_IP1)) {
			if(ipValues == null)
				return(aDfltValue);
			else
				return(ipValues[0]);
		}
		if(part.equals(PART_IP2)) {
			if(ipValues == null)
				return(aDfltValue);
			else
				return(ipValues[1]);
		}
		if(part.equals(PART_IP3)) {
			if(ipValues == null)
				return(aDfltValue);
			else
				return(ipValues[2]);
		}
		if(part.equals(PART_IP4)) {
			if(ipValues == null)
				return(aDfltValue);
			else
				return(ipValues[3]);
		}
		return(super.getValueAsLongPart(part, aDfltValue));
	}

	public double getValueAsDoublePart(String part, double aDfltValue) {
		// Delegates to the long version, using the rounded default as a sentinel, with a NaN
		// default mapped to Long.MIN_VALUE. When the sentinel comes back, for instance with
		// ipValues null and a NaN default, the original double default is returned, so NaN
		// survives.
		long dfltval = Double.isNaN(aDfltValue)? Long.MIN_VALUE: Math.round(aDfltValue);
		long val = getValueAsLongPart(part, dfltval);
		if(val == dfltval && (ipValues == null || !(part.equals(PART_IP1) || part.equals(PART_IP2) || part.equals(PART_IP3) || part.equals(PART_IP4))))
			return(aDfltValue);
		else
			return((double)val);
	}

	public boolean isValidValuePart(String part, char[] ca, int offset, int count) {
		// Each part accepts only plain digits with a value of at most 255: "255" passes, while
		// "256" and "1a" fail.
		if(part.equals(PART_IP1)) {
			if(getIPPart(ca, offset, count) >= 0)
				return(true);
			else
				return(false);
		}
		if(part.equals(PART_IP2)) {
			if(getIPPart(ca, offset, count) >= 0)
				return(true);
			else
				return(false);
		}
		if(part.equals(PART_IP3)) {
			if(getIPPart(ca, offset, count) >= 0)
				return(true);
			else
				return(false);
		}
		if(part.equals(PART_IP4)) {
			if(getIPPart(ca, offset, count) >= 0)
				return(true);
			else
				return(false);
		}
		return(super.isValidValuePart(part, ca, offset, count));
	}
	
	public void setValuePart(String part, char[] ca, int offset, int count) {
		int ipp;
		if(part.equals(PART_IP1)) {
			ipp = getIPPart(ca, offset, count);
			if(ipp < 0)
				return;
			if(ipValues == null)
				ipValues = new int[4];
			ipValues[0] = ipp;
		}
		else if(part.equals(PART_IP2)) {
			ipp = getIPPart(ca, offset, count);
			if(ipp < 0)
				return;
			if(ipValues == null)
				ipValues = new int[4];
			ipValues[1] = ipp;
		}
		else if(part.equals(PART_IP3)) {
			ipp = getIPPart(ca, offset, count);
			if(ipp < 0)
				return;
			if(ipValues == null)
				ipValues = new int[4];
			ipValues[2] = ipp;
		}
		else if(part.equals(PART_IP4)) {
			ipp = getIPPart(ca, offset, count);
			if(ipp < 0)
				return;
			if(ipValues == null)
				ipValues = new int[4];
			ipValues[3] = ipp;
		}
		else {
			super.setValuePart(part, ca, offset, count);
			return;
		}
		// After any part write the whole text is rebuilt from the four numbers, which keeps the
		// text and ipValues consistent.
		StringBuffer sb = new StringBuffer(20);
		sb.append(ipValues[0]);
		sb.append('.');
		sb.append(ipValues[1]);
		sb.append('.');
		sb.append(ipValues[2]);
		sb.append('.');
		sb.append(ipValues[3]);
		offset = 0;
		count = sb.length();
		ca = sb.toString().toCharArray();
		longValueValid = false;
		doubleValueValid = false;
		super._setValue(ca, offset, count);
	}
	
	public void setValuePart(String part, long aValue) {
		if(part.equals(PART_IP1)) {
			// Uses the same 0..255 range that getIPPart enforces for text.
			if(aValue < 0 || aValue > 0xff)
				return;
			if(ipValues == null)
				ipValues = new int[4];
			ipValues[0] = (int)aValue;
		}
		else if(part.equals(PART_IP2)) {
			if(aValue < 0 || aValue > 0xff)
				return;
			if(ipValues == null)
				ipValues = new int[4];
			ipValues[1] = (int)aValue;
		}
		else if(part.equals(PART_IP3)) {
			if(aValue < 0 || aValue > 0xff)
				return;
			if(ipValues == null)
				ipValues = new int[4];
			ipValues[2] = (int)aValue;
		}
		else if(part.equals(PART_IP4)) {
			if(aValue < 0 || aValue > 0xff)
				return;
			if(ipValues == null)
				ipValues = new int[4];
			ipValues[3] = (int)aValue;
		}
		else {
			super.setValuePart(part, aValue);
			return;
		}
		StringBuffer sb = new StringBuffer(20);
		sb.append(ipValues[0]);
		sb.append('.');
		sb.append(ipValues[1]);
		sb.append('.');
		sb.append(ipValues[2]);
		sb.append('.');
		sb.append(ipValues[3]);
		longValueValid = false;
		doubleValueValid = false;
		super._setValue(sb.toString().toCharArray(), 0, sb.length());
	}
	
	public void setValuePart(String part, double aValue) {
		// Rounds to the nearest long first: 12.6 sets 13, while 255.5 becomes 256 and is ignored.
		setValuePart(part, Math.round(aValue));
	}
	
	/**
	 * Returns the value, or -1 for anything invalid; signs, spaces and empty input all give -1.
	 */
	private int getIPPart(char[] ca, int start, int count) {
		if(ca == null || count <= 0)
			return(-1);
		try {
			int end = start+count;
			int val = 0;
			char c;
			while(start < end) {
				c = ca[start++];
				if(c < '0' || c > '9')
					return(-1);
				val = 10*val+(c-'0');
				if(val > 0xff)
					return(-1);
			}
			return(val);
		}
		catch(RuntimeException e) {
			return(-1);
		}
	}
	
	/**
	 * Splits on dots, and an empty segment counts as 0, so "1..2.3" yields 1, 0, 2, 3.
	 */
	private int[] getIP(char[] ca, int offset, int count) {
		int[] ips = new int[4];
		int ipidx = 0;
		int end = offset+count;
		int val = 0;
		char c;
		while(ipidx < 4 && offset < end) {
			c = ca[offset++];
			if(c == '.') {
				// A dot after the third number means more than four numbers, so "1.2.3.4.5" is
				// rejected.
				if(ipidx >= 3)
					return(null);
				ips[ipidx++] = val;
				val = 0;
				continue;
			}
			if(c < '0' || c > '9')
				return(null);
			val = 10*val+(c-'0');
			if(val > 0xff)
				return(null);
		}
		// The last number is stored after the loop; "1.2.3" ends with ipidx 3 and is rejected, as
		// is empty input, which ends with ipidx 1.
		ips[ipidx++] = val;
		if(ipidx >= 4)
			return(ips);
		else
			return(null);
	}
}
