/*
 * Keeps an arithmetic expression as the variable's text value and, while activated, parses it into
 * an Expression tree whose names are resolved to other variables of the same center. setValue
 * parses through MyParser, which records every referenced variable in a fixed table and registers
 * this object as that variable's change listener. A change in a referenced variable then comes
 * back through valueChanged and is announced as a change of this variable. The result is never
 * stored: each read of a result part evaluates the tree again and formats it as a number or as
 * hours and minutes. A parse failure leaves the raw text stored and exposes its code, index and
 * message through the error parts, which, like the result parts, are read-only.
 */
package de.sytanex.ddc4000.uiclient.dt.variable;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.util.Logger;
import de.sytanex.ddc4000.uiclient.util.Uties;
import de.sytanex.ddc4000.uiclient.util.expr.Expression;
import de.sytanex.ddc4000.uiclient.util.expr.NumericExpressionParser;
import de.sytanex.ddc4000.uiclient.util.expr.ParseException;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Variable, die ihren Wert als einen arithmetischen Ausdruck mit anderen Variablen abspeichert.
 */
public class ExpressionVariable extends Variable implements Variable.ChangeListener {

	/**
	 * Valuepart f&uuml;r den letzten Wert der Variablen (Double oder Integer).
	 */
	public static final String PART_RESULT = "result";
	
	/**
	 * Valuepart f&uuml;r den letzten Wert der Variablen (als Minuten- und Stundenwert).
	 */
	public static final String PART_RESULTASHM = "resultAsHM";
	
	/**
	 * Valuepart f&uuml;r den letzten Wert der Variablen (als Stunden-,Minuten- und Sekundenwert).
	 */
	public static final String PART_RESULTASHMS = "resultAsHMS";
	
	/**
	 * Valuepart f&uuml;r die G&uuml;ltigkeit eines Ausdruckes.
	 */
	public static final String PART_VALID = "valid";
	
	/**
	 * Valuepart f&uuml;r die Fehlernummer.
	 */
	public static final String PART_ERRORCODE = "errorcode";
	
	/**
	 * Valuepart f&uuml;r die Fehlerposition im Ausdruck.
	 */
	public static final String PART_ERRORINDEX = "errorindex";
	
	/**
	 * Valuepart f&uuml;r den Fehlertext.
	 */
	public static final String PART_ERRORTEXT = "errortext";
	
	/**
	 * Wieviel Variable darf ein Ausdruck h&ouml;chstens haben.
	 */
	public static final int MAX_VARIABLES_PER_EXPRESSION = 10;
	
	/**
	 * G&uuml;ltigkeit des letzten Ausdruckes.
	 */
	protected boolean exprValid;
	
	/**
	 * Fehlerkode des letzten Parsens.
	 */
	protected int lastErrorCode;
	
	/**
	 * Textlicher Fehlertext des letzten Parsens.
	 */
	protected String lastErrorText;
	
	/**
	 * Index, bei dem der Parser aufgegeben hat.
	 */
	protected int lastErrorIndex;
	
	/**
	 * Genauigkeit, mit welcher der angezeigte Wert gerundet werden soll.
	 */
	protected double precision = -1;
	
	/**
	 * Anzahl der angezeigten Nachkommastellen bei Double-Werten.
	 */
	protected int fracLen = 3;
	
	/**
	 * Mindestanzahl der Vorkommastellen bei der Anzeige von Double-Werten.
	 */
	private int leadingZeros;
	
	/**
	 * Decimal-Format für die Anzeige von Double-Werten.
	 */
	private DecimalFormat outFormat;
	
	/**
	 * Parsed tree of the current text; it is set together with exprValid = true and cleared
	 * together with it in setValue and setActivated, so it is non-null exactly while exprValid is
	 * true.
	 */
	private Expression expression;
	/**
	 * Created once in the constructor and reused for every parse and test parse.
	 */
	private MyParser parser;
	
	/**
	 * True while the parser runs, so a change notification from a referenced variable that arrives
	 * during parsing is not passed on by valueChanged.
	 */
	protected boolean lockUpdate;
	
	/**
	 * Erzeugt eine neue Expression-Variable bei dem angegebenen Steuerungszentrum 
	 * wie eine normale Variable, aber mit der Typenkennung 0.
	 * @param center	Steuerungszentrum, bei der die Variable dem System bekanntgegeben wird
	 */
	ExpressionVariable(Center center) {
		super(center, 0, 160);
		this.parser = new MyParser();
	}
	
	/**
	 * Setzt die Genauigkeit, mit welcher der Variablenwert gerundet werden soll, wenn er gelesen wird und
	 * der Ausdruck ein Double-Wert ergibt sowie die Anzahl der angezeigten Nachkommastellen, wenn ein 
	 * Double-Wert ermittelt wird.
	 * @param aPrecision	Genauigkeit
	 * @param aFracLen	Anzahl der Nachkommastellen
	 */
	public void setPrecision(double aPrecision, int aFracLen) {
		// Clearing outFormat makes the next result read rebuild the pattern with the new number of
		// decimal places.
		precision = aPrecision;
		fracLen = aFracLen;
		outFormat = null;
	}
	
	/**
	 * Liefert die Mindestanzahl der Vorkommastellen bei der Anzeige von Double-Werten.
	 */
	public int getLeadingZeros() {
		return(leadingZeros);
	}
	
	/**
	 * Setzt die Mindestanzahl der Vorkommastellen bei der Anzeige von Double-Werten.
	 */
	public void setLeadingZeros(int aLeadingZeros) {
		// An unchanged value keeps the cached format.
		if(aLeadingZeros == leadingZeros)
			return;
		// Clamped to 0..10, so 15 becomes 10 and -2 becomes 0, and the cached pattern is dropped.
		if(aLeadingZeros > 10)
			aLeadingZeros = 10;
		else if(aLeadingZeros < 0)
			aLeadingZeros = 0;
		leadingZeros = aLeadingZeros;
		outFormat = null;
	}
	
	/**
	 * Ermittelt, ob eine Variable grunds&auml;tzlich zur direkten Bearbeitung in Frage kommt.
	 * @return	immer <code>true</code>
	 */
	public boolean isEditable() {
		return(true);
	}

	/**
	 * Aktiviert die Variable f&uuml;r eine automatische Berechnung ihres Wertes.
	 * @param activate	aktivieren oder deaktivieren
	 */
	public void setActivated(boolean activate) {
		// Nothing changes if the state is already as requested, which avoids a needless re-parse
		// or reset.
		if(isActivated() == activate)
			return;
		if(activate) {
			// The base class is activated first so that isActivated() is already true when
			// setValue re-parses the stored text and registers the referenced variables.
			super.setActivated(true);
			setValue(valueChars, 0, valueLen);
		}
		else {
			// Unhooks from all referenced variables and clears the parse state before the base
			// class switches off, so no later change arrives from them.
			initExpressionVariables();
			exprValid = false;
			expression = null;
			lastErrorCode = 0;
			lastErrorIndex = 0;
			lastErrorText = null;
			super.setActivated(false);
		}
	}
	
	/**
	 * Setzt den Wert der Variablen als arithmetischen Ausdruck.
	 * @param ca	Zeichenarrayinhalt, welcher den Ausdruck enth&auml;lt
	 * @param offset	Startdatenindex im Zeichenarray
	 * @param count	Anzahl zu setzender Zeichen 
	 */
	public void setValue(char[] ca, int offset, int count) {
		// Every new text drops the old listener registrations first; parsing then registers only
		// the names that the new expression uses.
		initExpressionVariables();
		exprValid = false;
		expression = null;
		lastErrorCode = 0;
		lastErrorIndex = 0;
		lastErrorText = null;

		// When not activated, the text is stored unparsed and all parse state stays reset.
		if(isActivated()) {
			lockUpdate = true;
			try {
				// Names are resolved through MyParser.getLValue, which adds the referenced
				// variables to the table as a side effect.
				Expression expr = parser.parse(ca, offset, count);
				if(expr != null) {
					exprValid = true;
					expression = expr;
					// On success the stored text becomes the tree's own rendering, in which
					// variable names appear as written through VarExpression.toString.
					String s = expression.toString();
					ca = s.toCharArray();
					offset = 0;
					count = s.length();
				}
			}
			catch(RuntimeException e) {
				e.printStackTrace();
				throw e;
			}
			catch(ParseException pe) {
				Logger.info("Parse-Error in Variable '"+getName()+": "+pe.getMessage());
				lastErrorCode = pe.getErrorCode();
				lastErrorIndex = pe.getErrorIndex();
				lastErrorText = pe.getMessage();
			}
			finally {
				lockUpdate = false;
			}
		}
		// This is a reference comparison. setActivated passes the stored array itself, so after a
		// failed parse nothing changed and _setValue is skipped, while a successful parse always
		// produces a new array that gets written.
		if(ca != valueChars || offset != 0 || count != valueLen) {
			longValueValid = false;
			doubleValueValid = false;
			_setValue(ca, offset, count);
		}
	}

	/**
	 * Testet, ob ein angegebener arithmetischer Ausdruck g&uuml;ltig ist.
	 * @param ca	Zeichenarrayinhalt, welcher den Ausdruck enth&auml;lt
	 * @param offset	Startdatenindex im Zeichenarray
	 * @param count	Anzahl zu setzender Zeichen 
	 */
	public boolean isValidValue(char[] ca, int offset, int count) {
		// Without activation any text is accepted, because it is never parsed.
		if(!isActivated())
			return(true);
		lockUpdate = true;
		try {
			// In test mode names are only checked for existence and nothing is registered, so
			// validating leaves the listener table and the stored parse state untouched.
			return parser.testParse(ca, offset, count);
		}
		catch(ParseException pe) {
			return(false);
		}
		finally {
			lockUpdate = false;
		}
	}

	/**
	 * Answers the computed parts itself and passes every other part name to the base class; valid
	 * reads as "1" or "0".
	 */
	public String getValuePart(String part) {
		if(part.equals(PART_VALID))
			return(exprValid? "1": "0");
		
		if(part.equals(PART_RESULT)) {
			if(!exprValid)
				return("");
			// Evaluated on every read, so the text follows the current values of the referenced
			// variables without a re-parse.
			Object result = expression.evaluate();
			if(result == null)
				return("");
			// A Double is rounded with precision and then formatted; any other result is converted
			// by toIntegerValue.
			if(result instanceof Double) {
				double value = ((Double)result).doubleValue();
				value = Uties.roundDouble(value, precision);
				// The pattern is built lazily and cached until setPrecision or setLeadingZeros
				// clears it. With leadingZeros 0 and fracLen 3 it is "#####0.000", so 3.14159
				// reaching the formatter prints "3.142"; with leadingZeros 2 and fracLen 1 it is
				// "00.0", and 5 prints "05.0".
				if(outFormat == null) {
					StringBuffer sb = new StringBuffer(20);
					if(leadingZeros > 0) {
						for(int i=0 ; i<leadingZeros ; i++) {
							sb.append("0");
						}
					}
					else
						sb.append("#####0");
					if(fracLen > 0) {
						sb.append('.');
						for(int i=0 ; i<fracLen ; i++) {
							sb.append('0');
						}
					}
					// The separator is fixed to '.' regardless of the default locale.
					DecimalFormatSymbols dfs = new DecimalFormatSymbols();
					dfs.setDecimalSeparator('.');
					outFormat = new DecimalFormat(sb.toString(), dfs);
				}
				return(outFormat.format(value));
			}
			else
				return(String.valueOf(NumericExpressionParser.toIntegerValue(result)));
		}
		
		// The seconds variant reuses the hours-minutes code by renaming the part and remembering
		// the flag.
		boolean withsecs = false;
		if(part.equals(PART_RESULTASHMS)) {
			withsecs = true;
			part = PART_RESULTASHM;
		}
		if(part.equals(PART_RESULTASHM)) {
			Object result = null;
			if(exprValid)
				result = expression.evaluate();
			// An invalid expression or a null result gives a dash placeholder of the matching
			// shape.
			if(result == null)
				return(withsecs? "--:--:--": "--:--");
			int secs = NumericExpressionParser.toIntegerValue(result);
			StringBuffer sb = new StringBuffer(20);
			// The sign is written once and the magnitude is formatted, so -90 seconds gives
			// "-00:01:30" with seconds.
			if(secs < 0) {
				secs = -secs;
				sb.append('-');
			}
			// The result is read as seconds: 3725 gives mins 62, hours 1, minutes 2 and seconds 5,
			// so "01:02" or "01:02:05". Hours wrap mod 100, so 100 hours shows as "00".
			int mins = secs/60;
			int hours = (mins/60)%100;
			int minutes = mins%60;
			sb.append((char)(hours/10+'0'));
			sb.append((char)(hours%10+'0'));
			sb.append(':');
			sb.append((char)(minutes/10+'0'));
			sb.append((char)(minutes%10+'0'));
			if(withsecs) {
				int s = secs%60;
				sb.append(':');
				sb.append((char)(s/10+'0'));
				sb.append((char)(s%10+'0'));
			}
			return(sb.toString());
		}
		
		// While the expression is valid the error parts report -1, or an empty text, instead of
		// values left over from an earlier failure.
		if(part.equals(PART_ERRORCODE)) {
			if(exprValid)
				return("-1");
			else
				return(String.valueOf(lastErrorCode));
		}
		if(part.equals(PART_ERRORINDEX)) {
			if(exprValid)
				return("-1");
			else
				return(String.valueOf(lastErrorIndex));
		}
		if(part.equals(PART_ERRORTEXT)) {
			if(exprValid)
				return("");
			else
				return(lastErrorText);
		}
		
		return(super.getValuePart(part));
	}
	
	/**
	 * The result goes through toIntegerValue even when it is a Double; the hours-minutes parts and
	 * errortext fall through to the base class.
	 */
	public long getValueAsLongPart(String part, long aDfltValue) {
		if(part.equals(PART_VALID))
			return(exprValid? 1: 0);
		
		if(part.equals(PART_RESULT)) {
			if(!exprValid)
				return(aDfltValue);
			Object result = expression.evaluate();
			if(result == null)
				return(aDfltValue);
			return(NumericExpressionParser.toIntegerValue(result));
		}
		
		if(part.equals(PART_ERRORCODE)) {
			if(exprValid)
				return(-1);
			else
				return(lastErrorCode);
		}
		if(part.equals(PART_ERRORINDEX)) {
			if(exprValid)
				return(-1);
			else
				return(lastErrorIndex);
		}
		return(super.getValueAsLongPart(part, aDfltValue));
	}

	public double getValueAsDoublePart(String part, double aDfltValue) {
		if(part.equals(PART_VALID))
			return(exprValid? 1: 0);
		

		if(part.equals(PART_RESULT)) {
			if(!exprValid)
				return(aDfltValue);
			Object result = expression.evaluate();
			if(result == null)
				return(aDfltValue);
			return(NumericExpressionParser.toDoubleValue(result));
		}
		
		if(part.equals(PART_ERRORCODE)) {
			if(exprValid)
				return(-1);
			else
				return(lastErrorCode);
		}
		if(part.equals(PART_ERRORINDEX)) {
			if(exprValid)
				return(-1);
			else
				return(lastErrorIndex);
		}
		
		return(super.getValueAsDoublePart(part, aDfltValue));
	}

	public boolean isValidValuePart(String part, char[] ca, int offset, int count) {
		// Null or empty input is rejected before any part check, including for base-class parts;
		// all computed parts are read-only.
		if(ca == null || count <= 0)
			return(false);

		if(part.equals(PART_RESULT)) 
			return(false);
		
		if(part.equals(PART_RESULTASHM)) 
			return(false);
		
		if(part.equals(PART_RESULTASHMS)) 
			return(false);
		
		if(part.equals(PART_VALID)) 
			return(false);
		
		if(part.equals(PART_ERRORCODE)) 
			return(false);
		
		if(part.equals(PART_ERRORINDEX)) 
			return(false);
		
		if(part.equals(PART_ERRORTEXT)) 
			return(false);
		
		return(super.isValidValuePart(part, ca, offset, count));
	}

	public void setValuePart(String part, char[] ca, int offset, int count) {
		// Writes to the computed parts are ignored without notice.
		if(ca == null || count <= 0)
			return;

		if(part.equals(PART_RESULT)) 
			return;
		
		if(part.equals(PART_RESULTASHM)) 
			return;
		
		if(part.equals(PART_RESULTASHMS)) 
			return;
		
		if(part.equals(PART_VALID)) 
			return;
		
		if(part.equals(PART_ERRORCODE)) 
			return;
		
		if(part.equals(PART_ERRORINDEX)) 
			return;
		
		if(part.equals(PART_ERRORTEXT)) 
			return;
		
		super.setValuePart(part, ca, offset, count);
	}

	/**
	 * Referenced variables in order of first use, at most MAX_VARIABLES_PER_EXPRESSION; only
	 * indices below variableCount are filled, each with this object registered as its listener.
	 */
	private Variable[] variables = new Variable[MAX_VARIABLES_PER_EXPRESSION];
	private int variableCount = 0;
	
	/**
	 * Unregisters and nulls every filled slot so that no old reference is kept.
	 */
	protected void initExpressionVariables() {
		for(int i=0 ; i<variableCount ; i++) {
			variables[i].removeChangeListener(this);
			variables[i] = null;
		}
		variableCount = 0;
	}
	
	/**
	 * Checks existence only; it is used in test mode and registers nothing.
	 */
	protected boolean testExpressionVariable(String aName) {
		if(aName == null)
			return(false);
		if(center.findVariable(aName) != null)
			return(true);
		else
			return(false);
	}
	
	protected Variable findExpressionVariable(String aName) {
		if(aName == null)
			return(null);
		// A name used twice reuses its entry, so each variable is listened to once.
		for(int i=0 ; i<variableCount ; i++) {
			if(variables[i].getName().equals(aName))
				return(variables[i]);
		}
		// When the table is full, a new name resolves to null, the same as an unknown name.
		if(variableCount >= MAX_VARIABLES_PER_EXPRESSION)
			return(null);
		
		Variable v = center.findVariable(aName);
		if(v == null)
			return(null);
		
		variables[variableCount++] = v;
		v.addChangeListener(this);
		
		return(v);
	}
	
	/**
	 * Leaf node for a referenced variable; it keeps the name as written so that toString
	 * reproduces it.
	 */
	class VarExpression implements Expression {
		
		private String name;

		VarExpression(String aName, Variable aVariable) {
			name = aName;
			variable = aVariable;
		}
		
		/**
		 * Liefert einen Variablenwert als double-Cast-Objekt
		 */
		public Object evaluate() {
			if(variable == null)
				return(null);
			// The value is read as a double with 0 as the default, fresh at each evaluation.
			return(new Double(variable.getValueAsDouble(0)));
		}
		
		public boolean isValid() {
			if(variable != null)
				return(true);
			else
				return(false);
		}
		
		public StringBuffer appendAsString(StringBuffer sb, int actDepth) {
			return(sb.append(toString()));
		}
		
		public String toString() {
			return(name);
		}
		
		private Variable variable;
	}
	
	
	final class MyParser extends NumericExpressionParser {
		
		boolean testParse(char[] ca, int offset, int len) throws ParseException {
			try {
				// testMode is restored in finally even if parse throws.
				testMode = true;
				return(parse(ca, offset, len) != null);
			}
			catch(RuntimeException e) {
				e.printStackTrace();
				throw e;
			}
			finally {
				testMode = false;
			}
		}
		
		public Expression getLValue(String aName) {
			try {
				// Names the base parser resolves itself take precedence over variables.
				Expression expr = super.getLValue(aName);
				
				if(expr != null)
					return(expr);
				
				// Test mode returns TRUE_EXPRESSION as a placeholder for an existing variable
				// instead of binding it.
				if(testMode) {
					if(testExpressionVariable(aName))
						return(TRUE_EXPRESSION);
					else
						return(null);
				}
				
				Variable v = findExpressionVariable(aName);
				if(v == null)
					return(null);
				return(new VarExpression(aName, v));
			}
			catch(Exception e) {
				e.printStackTrace();
				return(null);
			}
		}
		
		private boolean testMode;
	}

	/**
	 * Callback-Methode f&uuml;r Wertoperationen
	 */
	public void valueChanged(Variable var) {
		// Called by referenced variables; while activated and not parsing, the change is announced
		// as this variable's own, so its listeners re-read the result.
		if(isActivated() && !lockUpdate)
			fireValueChanged();
	}

}
