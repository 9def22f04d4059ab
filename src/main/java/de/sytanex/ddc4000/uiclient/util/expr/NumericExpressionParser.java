/*
 * Turns a formula string into a tree of Expression nodes and supplies the node classes that
 * evaluate that tree. parse hands the text to the inherited parseExpression and keeps the result
 * only if it reports itself valid. getInfixOperation, getPrefixOperation and getLValue map one
 * operator or operand token to a fresh node: operators keep their operands in the inherited
 * preArgument and postArgument fields and report a binding level, and operands become constant
 * nodes. Evaluating the root calls evaluate down the tree, where every node returns a Boolean,
 * Integer or Double. The static to* helpers convert among these three types so that any operator
 * accepts any of them, and any other type raises IllegalArgumentException.
 */
package de.sytanex.ddc4000.uiclient.util.expr;

/**Numerischer Expressionparser. Interpretiert einen String als numerischen
 * Ausdruck (Arithmetik inkl. Potenz, BOOL'sche Verknüpfungen, Vergleiche)
 * und liefert einen Expression Objekt Baum, um diesen Ausdruck zu evaluieren.
 *
 */
public class NumericExpressionParser extends ExpressionParser
{
	/**Parst *aFormula als numerischen Ausdruck und liefert den Ausdrucksbaum.
	 * Liefert <CODE>null</CODE>, wenn kein gültiger Ausdruck gefunden wurde.
	 *
	 * @param aFormula
	 * @return
	 */
	public final Expression parse( String aFormula )
	throws ParseException
	{
		// A ParseException from parseExpression is not caught here and reaches the caller. A tree
		// that comes back but fails isValid is turned into null, so callers only have to handle
		// null, never a half-built tree.
		Expression expr = parseExpression(aFormula);
		if (expr != null  &&  expr.isValid())  return expr;
		else  return null;
	}

	/**
	 * Same contract as parse(String), applied to the count characters of ca that start at offset
	 * instead of a whole string.
	 */
	public final Expression parse( char[] ca, int offset, int count )
	throws ParseException
	{
		// The char-array variant is checked the same way, so both entry points return either a
		// valid tree or null.
		Expression expr = parseExpression( ca, offset, count );
		if (expr != null  &&  expr.isValid())  return expr;
		else  return null;
	}

	/**nimmt den infix-Operator als String und liefert den entsprechenden
	 * Operator als Expression Objekt, bzw. <EM>null</EM>, wenn der Name
	 * keinem bekannten Operator entspricht.
	 */
	public InfixOperation getInfixOperation( String aName )
	{
		// The first matching name wins, and every call builds a new node, because each node holds
		// its own operand references. Matching is exact for symbols and case-insensitive for word
		// aliases, so "ADD", "Add" and "+" all give an AddOperation. "-" resolves to SubOperation
		// here and to NegOperation in getPrefixOperation, so the same token means subtraction or
		// negation depending on which lookup is used. "&" and "&&" are compared with equals on the
		// whole token, so they never match each other's class.
		if (AddOperation.matchesName(aName))  return new AddOperation();
		else if (SubOperation.matchesName(aName))  return new SubOperation();
		else if (MulOperation.matchesName(aName))  return new MulOperation();
		else if (DivOperation.matchesName(aName))  return new DivOperation();
		else if (PowOperation.matchesName(aName))  return new PowOperation();
		else if (IdivOperation.matchesName(aName))  return new IdivOperation();
		else if (ModOperation.matchesName(aName))  return new ModOperation();
		else if (BandOperation.matchesName(aName))  return new BandOperation();
		else if (BorOperation.matchesName(aName))  return new BorOperation();
		else if (AndOperation.matchesName(aName))  return new AndOperation();
		else if (OrOperation.matchesName(aName))  return new OrOperation();
		else if (XorOperation.matchesName(aName))  return new XorOperation();
		else if (EqualOperation.matchesName(aName))  return new EqualOperation();
		else if (NotEqualOperation.matchesName(aName))  return new NotEqualOperation();
		else if (GreaterOperation.matchesName(aName))  return new GreaterOperation();
		else if (GreaterEqualOperation.matchesName(aName))  return new GreaterEqualOperation();
		else if (LessOperation.matchesName(aName))  return new LessOperation();
		else if (LessEqualOperation.matchesName(aName))  return new LessEqualOperation();
		else  return null;
	}

	/**nimmt den prefix-Operator als String und liefert den entsprechenden
	 * Operator als Expression Objekt, bzw. <EM>null</EM>, wenn der Name
	 * keinem bekannten Operator entspricht.
	 */
	public PrefixOperation getPrefixOperation( String aName )
	{
		// Same first-match lookup for operators that take a single following operand. "!" and
		// "not" both give NotOperation, while "~" is the only name for BnotOperation.
		if (NegOperation.matchesName(aName))  return new NegOperation();
		else if (AbsOperation.matchesName(aName))  return new AbsOperation();
		else if (FloorOperation.matchesName(aName))  return new FloorOperation();
		else if (CeilOperation.matchesName(aName))  return new CeilOperation();
		else if (RoundOperation.matchesName(aName))  return new RoundOperation();
		else if (SqrtOperation.matchesName(aName))  return new SqrtOperation();
		else if (LnOperation.matchesName(aName))  return new LnOperation();
		else if (LgOperation.matchesName(aName))  return new LgOperation();
		else if (SinOperation.matchesName(aName))  return new SinOperation();
		else if (AsinOperation.matchesName(aName))  return new AsinOperation();
		else if (CosOperation.matchesName(aName))  return new CosOperation();
		else if (AcosOperation.matchesName(aName))  return new AcosOperation();
		else if (TanOperation.matchesName(aName))  return new TanOperation();
		else if (AtanOperation.matchesName(aName))  return new AtanOperation();
		else if (BnotOperation.matchesName(aName))  return new BnotOperation();
		else if (NotOperation.matchesName(aName))  return new NotOperation();
		else  return null;
	}

	/**Liefert den lvalue-Ausdruck zu einem Operanden-String. In unserer
	 * Implementation sind das numerische Werte als String-Repräsentation
	 * (Integer- sowie Dezimalschreibweise), boolsche Werte "false"/"true"
	 * (oder "off"/"on") und die Konstanten "e" und "pi".
	 * Liefert <CODE>null</CODE>, wenn der String nicht interpretiert werden kann.
	 */
	public Expression getLValue( String aValue )
	{
		// Conversions are tried from narrowest to widest. "42" becomes an Integer constant, "42.0"
		// or "1e3" fails Integer.parseInt and becomes a Double constant (1000.0 for "1e3"), and
		// only text that neither number parser accepts reaches the keyword checks.
		try {
			return new ConstIntegerLValue( Integer.parseInt(aValue) );  // Integer ->Integer
		} catch (NumberFormatException nfe) {
		try {
			// Double.valueOf also accepts forms such as "NaN" and "Infinity", so those become
			// Double constants before the keyword checks are reached.
			return new ConstDoubleLValue( Double.valueOf(aValue) );    // double ->Double
		} catch (NumberFormatException nfe2) {
		// The boolean keywords return the shared TRUE_EXPRESSION and FALSE_EXPRESSION singletons
		// rather than new nodes, and they are matched case-insensitively, so "ON" and "False" both
		// work.
		if      (aValue.equalsIgnoreCase("true")  ||  aValue.equalsIgnoreCase("on"))  return TRUE_EXPRESSION;
		else if (aValue.equalsIgnoreCase("false")  ||  aValue.equalsIgnoreCase("off"))  return FALSE_EXPRESSION;
		else if (aValue.equals("e"))  return new ConstELValue();
		else if (aValue.equalsIgnoreCase("pi"))  return new ConstPiLValue();
		else  return null;
		}
		}
	}

  /**Wandelt ein Ergebnis-Objekt in einen BOOL'schen Wert um. Falls *o
   * kein boolsches Objekt ist, wird <EM>false</EM> bei Integerzahl = 0
   * bzw. gerundetem Double = 0 geliefert, sonst <EM>true</EM>.
   * Andere Objekttypen führen zu einer IllegalArgumentException.
   */
  public final static Boolean toBoolean( Object o )
  {
    // Non-zero means true. For a Double the value is rounded first: 0.4 rounds to 0 and gives
    // FALSE, 0.5 rounds to 1 and gives TRUE, and -0.5 rounds to 0 under Math.round and gives
    // FALSE.
    if      ( o instanceof Boolean )  return (Boolean)o;
    else if ( o instanceof Integer )  return ((Integer)o).intValue() != 0 ? Boolean.TRUE : Boolean.FALSE;
    else if ( o instanceof Double  )  return Math.round(((Double)o).doubleValue()) != 0L ? Boolean.TRUE : Boolean.FALSE;
    else  throw new IllegalArgumentException();
  }

	/**Wandelt ein Ergebnis-Objekt in einen Integerwert um.
	 */
	public final static Integer toInteger( Object o )
	{
		// true becomes 1 and false becomes 0. A Double is rounded with Math.round and then cast to
		// int, so 2.5 becomes 3, -2.5 becomes -2, and 7.6 becomes 8.
		if      (o instanceof Boolean  )  return new Integer(((Boolean)o).booleanValue() ? 1 : 0);
		else if (o instanceof Integer  )  return (Integer)o;
		else if (o instanceof Double   )  return new Integer((int) Math.round(((Double)o).doubleValue()));
		else  throw new IllegalArgumentException();
	}

	/**Wandelt ein Ergebnis-Objekt in einen Dezimalwert um.
	 */
	public final static Double toDouble( Object o )
	{
		// An Integer widens exactly to a double, and a Boolean becomes 1.0 or 0.0, so the
		// arithmetic operators can take booleans as numbers.
		if      (o instanceof Boolean  )  return new Double(((Boolean)o).booleanValue() ? 1.0 : 0.0);
		else if (o instanceof Integer  )  return new Double(((Integer)o).doubleValue());
		else if (o instanceof Double   )  return (Double)o;
		else  throw new IllegalArgumentException();
	}

  /**Wandelt ein Ergebnis-Objekt in einen BOOL'schen Wert um. Falls *o
   * kein boolsches Objekt ist, wird <EM>false</EM> bei Integerzahl = 0
   * bzw. gerundetem Double = 0 geliefert, sonst <EM>true</EM>.
   * Andere Objekttypen führen zu einer IllegalArgumentException.
   */
  public final static boolean toBooleanValue( Object o )
  {
    // Same rule as toBoolean but returns a primitive. NotOperation uses it, so "not 0.4" yields
    // true because 0.4 rounds to 0.
    if      ( o instanceof Boolean )  return ((Boolean)o).booleanValue();
    else if ( o instanceof Integer )  return ((Integer)o).intValue() != 0 ? true : false;
    else if ( o instanceof Double  )  return Math.round(((Double)o).doubleValue()) != 0L ? true : false;
    else  throw new IllegalArgumentException();
  }

  /**Wandelt ein Ergebnis-Objekt in einen Integerwert um.
   */
  public final static int toIntegerValue( Object o )
  {
    // Primitive twin of toInteger with the same rounding. The div, mod, '&', '|' and '~' operators
    // all go through it, so their Double operands are rounded before the integer operation.
    if      (o instanceof Boolean  )  return ((Boolean)o).booleanValue() ? 1 : 0;
    else if (o instanceof Integer  )  return ((Integer)o).intValue();
    else if (o instanceof Double   )  return (int) Math.round(((Double)o).doubleValue());
    else  throw new IllegalArgumentException("bad object-type: " + o.getClass().getName());
  }

  /**Wandelt ein Ergebnis-Objekt in einen Dezimalwert um.
   */
  public final static double toDoubleValue( Object o )
  {
    if      (o instanceof Boolean  )  return ((Boolean)o).booleanValue() ? 1.0 : 0.0;
    else if (o instanceof Integer  )  return ((Integer)o).doubleValue();
    else if (o instanceof Double   )  return ((Double)o).doubleValue();
    else  throw new IllegalArgumentException();
  }

	/** Der Infix-Operator '+' ist angemeldet. Er liefert den Double-Wert der durch Addition
	 * zweier Operanden entsteht.
	 */
	public final static class AddOperation extends InfixOperation
	{
		public static boolean matchesName( String aName )
		{
			return aName.equals("+") || aName.equalsIgnoreCase("add");
		}

		public String getOperatorName()  {  return "+";  }

		/**
		 * '+' and '-' share level 20, '*', '/', div and mod share 21, and '**' has 22. The
		 * comparisons and xor sit at 10, '&' and AND at 1, '|' and OR at 0, and every prefix
		 * operator at 100.
		 */
		public int getBindingLevel()  { return 20; }

		/**
		 * The left operand is evaluated before the right one.
		 */
		public Object evaluate()
		{
			double val1 = toDoubleValue(preArgument.evaluate());
			double val2 = toDoubleValue(postArgument.evaluate());
			// The sum is always a Double, even for two Integers: "2 + 3" evaluates to 5.0, not 5.
			return new Double(val1 + val2);
		}
	}

	/** Der Infix-Operator '-' ist angemeldet. Er liefert den Double-Wert der durch
	 * Subtraktion zweier Operanden entsteht.
	 */
	public final static class SubOperation extends InfixOperation
	{
		public static boolean matchesName( String aName )
		{
			// Only the infix lookup uses this class. A leading "-" in front of a single operand is
			// handled by NegOperation.
			return aName.equals("-") || aName.equalsIgnoreCase("sub");
		}

		public String getOperatorName()  {  return "-";  }

		public int getBindingLevel()  { return 20; }

		public Object evaluate()
		{
			double val1 = toDoubleValue(preArgument.evaluate());
			double val2 = toDoubleValue(postArgument.evaluate());
			return new Double(val1 - val2);
		}
	}

	/** Der Infix-Operator '*' ist angemeldet. Er liefert den Double-Wert der durch Multiplikation
	 * zweier Operanden entsteht.
	 */
	public final static class MulOperation extends InfixOperation
	{
		public static boolean matchesName( String aName )
		{
			return aName.equals("*") || aName.equalsIgnoreCase("mul");
		}

		public String getOperatorName()  {  return "*";  }

		/**
		 * Ranked one level above '+' and '-' (20).
		 */
		public int getBindingLevel()  { return 21; }

		public Object evaluate()
		{
			double val1 = toDoubleValue(preArgument.evaluate());
			double val2 = toDoubleValue(postArgument.evaluate());
			return new Double(val1 * val2);
		}
	}

	/** Der Infix-Operator '/' ist angemeldet. Er liefert den Double-Wert der durch Division
	 * zweier Operanden entsteht.
	 */
	public final static class DivOperation extends InfixOperation
	{
		public static boolean matchesName( String aName )
		{
			// Only "/" matches. The word alias "div" belongs to IdivOperation, which divides
			// integers instead.
			return aName.equals("/");
		}

		public String getOperatorName()  {  return "/";  }

		public int getBindingLevel()  { return 21; }

		public Object evaluate()
		{
			double val1 = toDoubleValue(preArgument.evaluate());
			double val2 = toDoubleValue(postArgument.evaluate());
			// Division is done in double arithmetic. 7 / 2 gives 3.5, and a zero divisor gives
			// Infinity or NaN rather than an exception.
			return new Double(val1 / val2);
		}
	}

	/** Der Infix-Operator 'div' ist angemeldet. Er liefert den Integerwert der durch ganzzahlige Division
	 * zweier Operanden entsteht.
	 */
	public final static class IdivOperation extends InfixOperation
	{
		public static boolean matchesName( String aName )
		{
			// Word-only operator, matched case-insensitively, so "DIV" also works.
			return aName.equalsIgnoreCase("div");
		}

		public String getOperatorName()  {  return "div";  }

		public int getBindingLevel()  { return 21; }

		public Object evaluate()
		{
			int val1 = toIntegerValue(preArgument.evaluate());
			int val2 = toIntegerValue(postArgument.evaluate());
			// Java integer division truncates toward zero, so 7 div 2 gives 3 and -7 div 2 gives
			// -3. Operands are rounded first, so 7.6 div 2 becomes 8 / 2 = 4. A right operand that
			// rounds to 0 throws ArithmeticException. The int result is autoboxed to an Integer.
			return val1 / val2;
		}
	}

	/** Der Infix-Operator 'mod' ist angemeldet. Er liefert den Integerwert des Rests
	 * der ganzzahligen Division zweier Operanden.
	 */
	public final static class ModOperation extends InfixOperation
	{
		public static boolean matchesName( String aName )
		{
			return aName.equalsIgnoreCase("mod");
		}

		public String getOperatorName()  {  return "mod";  }

		public int getBindingLevel()  { return 21; }

		public Object evaluate()
		{
			int val1 = toIntegerValue(preArgument.evaluate());
			int val2 = toIntegerValue(postArgument.evaluate());
			// The remainder takes the sign of the left operand: 7 mod 3 gives 1 and -7 mod 3 gives
			// -1. A divisor that rounds to 0 throws ArithmeticException.
			return val1 % val2;
		}
	}

	/** Der Infix-Operator '**' ist angemeldet. Er liefert die Potenz basis **( exponent )
	 * als Double-Wert.
	 */
	public final static class PowOperation extends InfixOperation
	{
		public static boolean matchesName( String aName )
		{
			// "**" is matched as a whole token, so it never collides with the single "*" of
			// MulOperation.
			return aName.equals("**") || aName.equalsIgnoreCase("pow");
		}

		public String getOperatorName()  {  return "**";  }

		/**
		 * Has the highest infix level, 22.
		 */
		public int getBindingLevel()  { return 22; }

		public Object evaluate()
		{
			double val1 = toDoubleValue(preArgument.evaluate());
			double val2 = toDoubleValue(postArgument.evaluate());
			return new Double(Math.pow(val1, val2));
		}
	}

	/** Der Infix-Operator '&' ist angemeldet. Er liefert den Integerwert der durch
	 * binäre UND-Verknüpfung zweier Operanden entsteht.
	 */
	public final static class BandOperation extends InfixOperation
	{
		public static boolean matchesName( String aName )
		{
			// Compares the token with "&" case-insensitively, which for a symbol has the same
			// effect as equals.
			return aName.equalsIgnoreCase("&");
		}

		public String getOperatorName()  {  return "&";  }

		/**
		 * Shares level 1 with the boolean AND operator, below the comparisons at 10.
		 */
		public int getBindingLevel()  {  return 1;  }

		public Object evaluate()
		{
			int val1 = toIntegerValue(preArgument.evaluate());
			int val2 = toIntegerValue(postArgument.evaluate());
			return val1 & val2;
		}
	}

	/** Der Infix-Operator '&&' ist angemeldet. Er liefert den Boolean-Wert
	 * der BOOL'schen UND-Verknüpfung zweier Operanden: den linken, wenn dieser
	 * falsch ist, sonst den rechten.
	 */
	public final static class AndOperation extends InfixOperation
	{
		public static boolean matchesName( String aName )
		{
			return aName.equals("&&") || aName.equalsIgnoreCase("and");
		}

		public String getOperatorName()  {  return "AND";  }

		public int getBindingLevel()  {  return 1;  }

		public Object evaluate()
		{
			// Both operands are always evaluated and converted before the result is chosen, so the
			// right side runs even when the left is already false.
			Boolean val1 = toBoolean(preArgument.evaluate());
			Boolean val2 = toBoolean(postArgument.evaluate());
			// Returns one of the converted Boolean operands rather than a new value. The result is
			// always a Boolean, even for numeric input: "2 && 0" gives FALSE.
			if (val1.booleanValue() == false)  return val1;
			else  return val2;
		}
	}

	/** Der Infix-Operator '|' ist angemeldet. Er liefert den Integerwert der durch
	 * binäre ODER-Verknüpfung zweier Operanden entsteht.
	 */
	public final static class BorOperation extends InfixOperation
	{
		public static boolean matchesName( String aName )
		{
			return aName.equalsIgnoreCase("|");
		}

		public String getOperatorName()  {  return "|";  }

		/**
		 * Shares level 0, the lowest infix level, with the boolean OR operator.
		 */
		public int getBindingLevel()  {  return 0;  }

		public Object evaluate()
		{
			int val1 = toIntegerValue(preArgument.evaluate());
			int val2 = toIntegerValue(postArgument.evaluate());
			return val1 | val2;
		}
	}

	/** Der Infix-Operator '||' ist angemeldet. Er liefert den Boolean-Wert
	 * der BOOL'schen ODER-Verknüpfung zweier Operanden: den linken, wenn dieser
	 * wahr ist, sonst den rechten.
	 */
	public final static class OrOperation extends InfixOperation
	{
		public static boolean matchesName( String aName )
		{
			return aName.equals("||") || aName.equalsIgnoreCase("or");
		}

		public String getOperatorName()  {  return "OR";  }

		public int getBindingLevel()  {  return 0;  }

		public Object evaluate()
		{
			// As with AND, both sides are evaluated and converted before the choice is made.
			Boolean val1 = toBoolean(preArgument.evaluate());
			Boolean val2 = toBoolean(postArgument.evaluate());
			// Gives the left Boolean when it is true, otherwise the right one, so "0 || 3" yields
			// TRUE because 3 converts to true.
			if (val1.booleanValue() == true)  return val1;
			else  return val2;
		}
	}

	/** Der Infix-Operator 'xor' ist angemeldet. Er liefert den Boolean-Wert
	 * der XOR-Verknüpfung zweier Operanden, also wahr, wenn genau einer
	 * wahr ist.
	 */
	public final static class XorOperation extends InfixOperation
	{
		public static boolean matchesName( String aName )
		{
			return aName.equalsIgnoreCase("xor");
		}

		public String getOperatorName()  {  return "XOR";  }

		/**
		 * Shares level 10 with the comparison operators rather than sitting next to AND and OR.
		 */
		public int getBindingLevel()  {  return 10;  }

		public Object evaluate()
		{
			Boolean val1 = toBoolean(preArgument.evaluate());
			Boolean val2 = toBoolean(postArgument.evaluate());
			// With a false left side the result is the right value unchanged. With a true left
			// side the result is the right value inverted, giving TRUE xor TRUE = FALSE and TRUE
			// xor FALSE = TRUE.
			if (val1.booleanValue() == false)  return val2;
			else  return val2.booleanValue() == false ? Boolean.TRUE : Boolean.FALSE;
		}
	}

	/** Der Infix-Operator '==' ist angemeldet. Er liefert den Wert
	 * der Gleichheitsprüfung beider Operanden. Falls mind. einer
	 * (bzw. beide) einen Double-wert liefern, wird auf Dezimal-Gleichheit
	 * geprüft, sonst auf Integer-Gleichheit.
	 */
	public final static class EqualOperation extends InfixOperation
	{
		public static boolean matchesName( String aName )
		{
			return aName.equals("==") || aName.equalsIgnoreCase("eq");
		}

		public String getOperatorName()  {  return "==";  }

		public int getBindingLevel()  {  return 10;  }

		public Object evaluate()
		{
			Object val1 = preArgument.evaluate();
			Object val2 = postArgument.evaluate();
			boolean ret;
			// The comparison type is chosen from the result objects. If either side is a Double,
			// both are compared as doubles, so 1 == 1.0 is true. Otherwise both go through
			// toIntegerValue, so TRUE == 1 is also true. In the double branch NaN never equals
			// anything, not even itself.
			if (val1 instanceof Double  ||  val2 instanceof Double)
			{   ret = toDoubleValue(val1) == toDoubleValue(val2);
			} else
			{   ret = toIntegerValue(val1) == toIntegerValue(val2);
			}
			// Returns the shared Boolean constants instead of allocating a new object.
			return ret ? Boolean.TRUE : Boolean.FALSE;
		}
	}

	/** Der Infix-Operator '!=' ist angemeldet. Er liefert den Wert
	 * der Ungleichheitsprüfung beider Operanden. Falls mind. einer
	 * (bzw. beide) einen Double-wert liefern, wird auf Dezimal-Ungleichheit
	 * geprüft, sonst auf Integer-Ungleichheit.
	 */
	public final static class NotEqualOperation extends InfixOperation
	{
		public static boolean matchesName( String aName )
		{
			return aName.equals("!=") || aName.equalsIgnoreCase("ne");
		}

		public String getOperatorName()  {  return "!=";  }

		public int getBindingLevel()  {  return 10;  }

		public Object evaluate()
		{
			Object val1 = preArgument.evaluate();
			Object val2 = postArgument.evaluate();
			boolean ret;
			// Same type choice as EqualOperation, with the result negated: 2 != 2.5 compares as
			// doubles and gives true, while 2 != 2 compares as ints and gives false.
			if (val1 instanceof Double  ||  val2 instanceof Double)
			{   ret = toDoubleValue(val1) != toDoubleValue(val2);
			} else
			{   ret = toIntegerValue(val1) != toIntegerValue(val2);
			}
			return ret ? Boolean.TRUE : Boolean.FALSE;
		}
	}

	/** Der Infix-Operator '>' ist angemeldet. Er liefert den Wert
	 * <EM>true</EM> wenn der linke Operand größer als der rechte ist.
	 * Falls mind. einer (bzw. beide) einen Double-wert liefern, wird auf
	 * Dezimal-Größer geprüft, sonst auf Integer-Größer
	 */
	public final static class GreaterOperation extends InfixOperation
	{
		public static boolean matchesName( String aName )
		{
			return aName.equals(">") || aName.equalsIgnoreCase("gt");
		}

		public String getOperatorName()  {  return ">";  }

		public int getBindingLevel()  {  return 10;  }

		public Object evaluate()
		{
			Object val1 = preArgument.evaluate();
			Object val2 = postArgument.evaluate();
			boolean ret;
			// A Double on either side forces a double comparison, so 3 > 2.9 is true. Booleans on
			// both sides are compared as 1 and 0, so TRUE > FALSE is true.
			if (val1 instanceof Double  ||  val2 instanceof Double)
			{   ret = toDoubleValue(val1) > toDoubleValue(val2);
			} else
			{   ret = toIntegerValue(val1) > toIntegerValue(val2);
			}
			return ret ? Boolean.TRUE : Boolean.FALSE;
		}
	}

	/** Der Infix-Operator '>=' ist angemeldet. Er liefert den Wert
	 * <EM>true</EM> wenn der linke Operand größer oder gleich als der rechte ist.
	 * Falls mind. einer (bzw. beide) einen Double-wert liefern, wird auf
	 * Dezimal-Größer geprüft, sonst auf Integer-Größer
	 */
	public final static class GreaterEqualOperation extends InfixOperation
	{
		public static boolean matchesName( String aName )
		{
			return aName.equals(">=") || aName.equalsIgnoreCase("ge");
		}

		public String getOperatorName()  {  return ">=";  }

		public int getBindingLevel()  {  return 10;  }

		public Object evaluate()
		{
			Object val1 = preArgument.evaluate();
			Object val2 = postArgument.evaluate();
			boolean ret;
			// Same double-or-integer choice as '>', with equality included: 2 >= 2.0 compares as
			// doubles and gives true.
			if (val1 instanceof Double  ||  val2 instanceof Double)
			{   ret = toDoubleValue(val1) >= toDoubleValue(val2);
			} else
			{   ret = toIntegerValue(val1) >= toIntegerValue(val2);
			}
			return ret ? Boolean.TRUE : Boolean.FALSE;
		}
	}

	/** Der Infix-Operator '<' ist angemeldet. Er liefert den Wert
	 * <EM>true</EM> wenn der linke Operand kleiner als der rechte ist.
	 * Falls mind. einer (bzw. beide) einen Double-wert liefern, wird auf
	 * Dezimal-kleiner geprüft, sonst auf Integer-kleiner
	 */
	public final static class LessOperation extends InfixOperation
	{
		public static boolean matchesName( String aName )
		{
			return aName.equals("<") || aName.equalsIgnoreCase("lt");
		}

		public String getOperatorName()  {  return "<";  }

		public int getBindingLevel()  {  return 10;  }

		public Object evaluate()
		{
			Object val1 = preArgument.evaluate();
			Object val2 = postArgument.evaluate();
			boolean ret;
			// Same type choice as the other comparisons. Two Integer operands are compared without
			// rounding, but a Boolean against an Integer uses 1 or 0 for the Boolean.
			if (val1 instanceof Double  ||  val2 instanceof Double)
			{   ret = toDoubleValue(val1) < toDoubleValue(val2);
			} else
			{   ret = toIntegerValue(val1) < toIntegerValue(val2);
			}
			return ret ? Boolean.TRUE : Boolean.FALSE;
		}
	}

	/** Der Infix-Operator '<=' ist angemeldet. Er liefert den Wert
	 * <EM>true</EM> wenn der linke Operand kleiner oder gleich als der rechte ist.
	 * Falls mind. einer (bzw. beide) einen Double-wert liefern, wird auf
	 * Dezimal-kleiner geprüft, sonst auf Integer-kleiner.
	 */
	public final static class LessEqualOperation extends InfixOperation
	{
		public static boolean matchesName( String aName )
		{
			return aName.equals("<=") || aName.equalsIgnoreCase("le");
		}

		public String getOperatorName()  {  return "<=";  }

		public int getBindingLevel()  {  return 10;  }

		public Object evaluate()
		{
			Object val1 = preArgument.evaluate();
			Object val2 = postArgument.evaluate();
			boolean ret;
			// Mirrors '<' with equality included. A Double on either side, for example 2 <= 2.0,
			// is compared as doubles.
			if (val1 instanceof Double  ||  val2 instanceof Double)
			{   ret = toDoubleValue(val1) <= toDoubleValue(val2);
			} else
			{   ret = toIntegerValue(val1) <= toIntegerValue(val2);
			}
			return ret ? Boolean.TRUE : Boolean.FALSE;
		}
	}

	/** Der Prefix-Operator '-' ist angemeldet. Er liefert den Double-Wert mit
	 * vertauschtem Vorzeichen des Operanden.
	 */
	public final static class NegOperation extends PrefixOperation
	{
		public static boolean matchesName( String aName )
		{
			// Shares the "-" symbol with SubOperation. Which meaning applies depends on whether
			// the infix or the prefix lookup is used for the token.
			return aName.equals("-") || aName.equalsIgnoreCase("neg");
		}

		public String getOperatorName()  {  return "-";  }

		public int getBindingLevel()  {  return 100;  }

		public Object evaluate()
		{
			// The operand is always converted to double, so negating the Integer 3 gives the
			// Double -3.0, and negating TRUE gives -1.0.
			double val = toDoubleValue(postArgument.evaluate());
			return new Double(-val);
		}
	}

	/** Der Prefix-Operator 'abs' ist angemeldet. Er liefert den Integerwert mit
	 * positivem vorzeichen des Operanden, bzw. Double-Wert. Falls der Operand
	 * kein numerischer Wert ist, wird dieser unverändert weitergeleitet.
	 */
	public final static class AbsOperation extends PrefixOperation
	{
		public static boolean matchesName( String aName )
		{
			return aName.equalsIgnoreCase("abs");
		}

		public String getOperatorName()  {  return "abs";  }

		public int getBindingLevel()  {  return 100;  }

		public Object evaluate()
		{
			Object val = postArgument.evaluate();
			// Keeps the operand's type. A Double comes back as a Double and an Integer as an
			// Integer, and a non-negative value is returned as the very same object. A Boolean
			// matches neither branch and is returned unchanged.
			if (val instanceof Double)
			{
				double d = toDoubleValue(val);
				return d >= 0 ? val : new Double(-d);
			} else if (val instanceof Integer)
			{
				int i = toIntegerValue(val);
				// abs(-5) gives Integer 5, while abs(5) returns the evaluated Integer itself
				// without building a new one.
				return i >= 0 ? val : new Integer(-i);
			} else
			{   return val;  }
		}
	}

	/** Der Prefix-Operator 'floor' ist angemeldet. Er liefert den abgerundeten Dezimalwert des Operanden.
	 * Wenn der Operand kein Dezimalwert ist, wird er unverändert weitergereicht.
	 */
	public final static class FloorOperation extends PrefixOperation
	{
		public static boolean matchesName( String aName )
		{
			return aName.equalsIgnoreCase("floor");
		}

		public String getOperatorName()  {  return "floor";  }

		public int getBindingLevel()  {  return 100;  }

		public Object evaluate()
		{
			Object val = postArgument.evaluate();
			// Only a Double is floored: floor(2.7) gives 2.0 and floor(-2.1) gives -3.0. Integer
			// and Boolean results pass through untouched, so floor(TRUE) stays TRUE.
			if (val instanceof Double)
			{   return new Double(Math.floor(((Double)val).doubleValue()));
			} else return val;
		}
	}

	/** Der Prefix-Operator 'ceil' ist angemeldet. Er liefert den aufgerundeten Dezimalwert des Operanden.
	 * Wenn der Operand kein Dezimalwert ist, wird er unverändert weitergereicht.
	 */
	public final static class CeilOperation extends PrefixOperation
	{
		public static boolean matchesName( String aName )
		{
			return aName.equalsIgnoreCase("ceil");
		}

		public String getOperatorName()  {  return "ceil";  }

		public int getBindingLevel()  {  return 100;  }

		public Object evaluate()
		{
			Object val = postArgument.evaluate();
			// ceil(2.1) gives 3.0 and ceil(-2.7) gives -2.0. Non-Double results pass through
			// unchanged, as in FloorOperation.
			if (val instanceof Double)
			{   return new Double(Math.ceil(((Double)val).doubleValue()));
			} else return val;
		}
	}

	/** Der Prefix-Operator 'round' ist angemeldet. Er liefert den kaufmännisch gerundeten
	 * Dezimalwert des Operanden (symmetrisch zu Null).
	 * Wenn der Operand kein Dezimalwert ist, wird er unverändert weitergereicht.
	 */
	public final static class RoundOperation extends PrefixOperation
	{
		public static boolean matchesName( String aName )
		{
			return aName.equalsIgnoreCase("round");
		}

		public String getOperatorName()  {  return "round";  }

		public int getBindingLevel()  {  return 100;  }

		public Object evaluate()
		{
			Object val = postArgument.evaluate();
			if (val instanceof Double)
			{
				double d = ((Double) val).doubleValue();
				// Negative values are rounded by rounding their magnitude, so halves move away
				// from zero. -2.5 becomes -Math.round(2.5) = -3, whereas Math.round(-2.5) alone
				// would give -2. The long result is widened back into a Double, so round(2.5)
				// gives 3.0.
				return new Double(d >= 0 ? Math.round(d) : -Math.round(-d));
			} else return val;
		}
	}

	/** Der Prefix-Operator 'sqrt' ist angemeldet. Er liefert den positiven Dezimalwert der
	 * Wurzel des Operanden. Der Operand wird in jedem Fall als Dezimalwert interpretiert.
	 */
	public final static class SqrtOperation extends PrefixOperation
	{
		public static boolean matchesName( String aName )
		{
			return aName.equalsIgnoreCase("sqrt");
		}

		public String getOperatorName()  {  return "sqrt";  }

		public int getBindingLevel()  {  return 100;  }

		/**
		 * The operand is forced to double, so sqrt(4) gives 2.0, and a negative operand gives NaN
		 * under Math.sqrt.
		 */
		public Object evaluate()
		{  return new Double(Math.sqrt(toDoubleValue(postArgument.evaluate())));  }
	}

	/**Der Prefix-Operator 'ln' ist angemeldet. Er führt die natürliche
	 * Logarithmusfunktion des Operanden aus.
	 */
	public final static class LnOperation extends PrefixOperation
	{
		public static boolean matchesName( String aName )
		{
			// "log" is an alias for the natural logarithm here, not for base 10; the base-10 names
			// belong to LgOperation.
			return aName.equalsIgnoreCase("ln")  ||  aName.equalsIgnoreCase("log");
		}

		public String getOperatorName()  {  return "ln";  }

		public int getBindingLevel()  {  return 100;  }

		public Object evaluate()
		{  return new Double(Math.log(toDoubleValue(postArgument.evaluate())));  }
	}

	/** Der Prefix-Operator 'lg' ist angemeldet. Er führt die dekadische
	 * Logarithmusfunktion des Operanden aus.
	 */
	public final static class LgOperation extends PrefixOperation
	{
		public static boolean matchesName( String aName )
		{
			return aName.equalsIgnoreCase("lg")  ||  aName.equalsIgnoreCase("log10");
		}

		public String getOperatorName()  {  return "lg";  }

		public int getBindingLevel()  {  return 100;  }

		/**
		 * Base-10 logarithm obtained by dividing two natural logarithms. lg(100) is ln(100) /
		 * ln(10), which comes out at 2 or a double a rounding step away from it, rather than an
		 * exactly computed value.
		 */
		public Object evaluate()
		{  return new Double(Math.log(toDoubleValue(postArgument.evaluate())) / Math.log(10.0));  }
	}

	/** Der Prefix-Operator 'sin' ist angemeldet. Er liefert den Sinus des Operanden.
	 */
	public final static class SinOperation extends PrefixOperation
	{
		public static boolean matchesName( String aName )
		{
			return aName.equalsIgnoreCase("sin");
		}

		public String getOperatorName()  {  return "sin";  }

		public int getBindingLevel()  {  return 100;  }

		/**
		 * The argument is taken in radians, as Math.sin expects.
		 */
		public Object evaluate()
		{  return new Double(Math.sin(toDoubleValue(postArgument.evaluate())));  }
	}

	/** Der Prefix-Operator 'asin' ist angemeldet. Er liefert den Arkussinus des Operanden.
	 */
	public final static class AsinOperation extends PrefixOperation
	{
		public static boolean matchesName( String aName )
		{
			return aName.equalsIgnoreCase("asin");
		}

		public String getOperatorName()  {  return "asin";  }

		public int getBindingLevel()  {  return 100;  }

		/**
		 * Results lie in [-pi/2, pi/2]. An operand outside [-1, 1] gives NaN.
		 */
		public Object evaluate()
		{  return new Double(Math.asin(toDoubleValue(postArgument.evaluate())));  }
	}

	/** Der Prefix-Operator 'cos' ist angemeldet. Er liefert den Cosinus des Operanden.
	 */
	public final static class CosOperation extends PrefixOperation
	{
		public static boolean matchesName( String aName )
		{
			return aName.equalsIgnoreCase("cos");
		}

		public String getOperatorName()  {  return "cos";  }

		public int getBindingLevel()  {  return 100;  }

		/**
		 * The argument is in radians, and any of the three operand types is converted to double
		 * first.
		 */
		public Object evaluate()
		{  return new Double(Math.cos(toDoubleValue(postArgument.evaluate())));  }
	}

	/** Der Prefix-Operator 'acos' ist angemeldet. Er liefert den Arkuscosinus des Operanden.
	 */
	public final static class AcosOperation extends PrefixOperation
	{
		public static boolean matchesName( String aName )
		{
			return aName.equalsIgnoreCase("acos");
		}

		public String getOperatorName()  {  return "acos";  }

		public int getBindingLevel()  {  return 100;  }

		/**
		 * Results lie in [0, pi]. An operand outside [-1, 1] gives NaN.
		 */
		public Object evaluate()
		{  return new Double(Math.acos(toDoubleValue(postArgument.evaluate())));  }
	}

	/** Der Prefix-Operator 'tan' ist angemeldet. Er liefert den Tangens des Operanden.
	 */
	public final static class TanOperation extends PrefixOperation
	{
		public static boolean matchesName( String aName )
		{
			return aName.equalsIgnoreCase("tan");
		}

		public String getOperatorName()  {  return "tan";  }

		public int getBindingLevel()  {  return 100;  }

		/**
		 * The argument is in radians. The result is always a Double.
		 */
		public Object evaluate()
		{  return new Double(Math.tan(toDoubleValue(postArgument.evaluate())));  }
	}

	/** Der Prefix-Operator 'atan' ist angemeldet. Er liefert den Arkustangens des Operanden.
	 */
	public final static class AtanOperation extends PrefixOperation
	{
		public static boolean matchesName( String aName )
		{
			return aName.equalsIgnoreCase("atan");
		}

		public String getOperatorName()  {  return "atan";  }

		public int getBindingLevel()  {  return 100;  }

		/**
		 * Results lie in the open range (-pi/2, pi/2), and every finite operand is accepted.
		 */
		public Object evaluate()
		{  return new Double(Math.atan(toDoubleValue(postArgument.evaluate())));  }
	}

	/** Der Prefix-Operator 'not' ist angemeldet. Er liefert <EM>true</EM>, wenn
	 * der Operand als Boolscher Wert falsch ist und <EM>false</EM> sonst.
	 */
	public final static class NotOperation extends PrefixOperation
	{
		public static boolean matchesName( String aName )
		{
			// Both "!" and any casing of "not" match. The prefix lookup tests this class after
			// BnotOperation, but the names of the two never overlap.
			return aName.equals("!")  ||  aName.equalsIgnoreCase("not");
		}

		public String getOperatorName()  {  return "NOT";  }

		public int getBindingLevel()  {  return 100;  }

		public Object evaluate()
		{
			boolean val = toBooleanValue(postArgument.evaluate());
			// Returns a Boolean even for numeric input: "not 0" gives TRUE and "not 2.6" gives
			// FALSE, because 2.6 rounds to 3.
			return val ? Boolean.FALSE : Boolean.TRUE;
		}
	}

	/** Der Prefix-Operator '~' ist angemeldet. Er liefert das bitweise
	 * Komplement des Operanden als Integerwert.
	 */
	public final static class BnotOperation extends PrefixOperation
	{
		public static boolean matchesName( String aName )
		{
			// "~" is the only accepted name; there is no word alias.
			return aName.equals("~");
		}

		public String getOperatorName()  {  return "~";  }

		public int getBindingLevel()  {  return 100;  }

		public Object evaluate()
		{
			// The operand is rounded to int first, then every bit is flipped, so ~5 gives -6 and
			// ~2.4 becomes ~2 = -3. The result is autoboxed to an Integer.
			int val = toIntegerValue(postArgument.evaluate());
			return ~val;
		}
	}

	/** Konstante lvalue des Typs Integer-Wert.
	 */
	public final static class ConstIntegerLValue  implements Expression
	{
		Integer val;

		/**
		 * The int is boxed once here, so every call to evaluate returns the same Integer object.
		 */
		public ConstIntegerLValue( int n )  { val = new Integer(n); }

		public boolean isValid()  {  return true;  }

		public Object evaluate()  { return val; }

		public String toString()
	  {  return val.toString();  }

	  public StringBuffer appendAsString( StringBuffer sb, int actDepth )
	  {  return sb.append(val.toString());  }
	}

	/** Konstante lvalue des Typs Double-Wert.
	 */
	public static class ConstDoubleLValue  implements Expression
	{
		Double val;

		/**
		 * Also the base class of the pi and e constants. Those subclasses reuse this stored value
		 * and change only how it is written out.
		 */
		public ConstDoubleLValue( double d )  { val = new Double(d); }

		public boolean isValid()  {  return true;  }

		public Object evaluate()  { return val; }

		public String toString()
	  {  return val.toString();  }

	  public StringBuffer appendAsString( StringBuffer sb, int actDepth )
	  {  return sb.append(val.toString());  }
	}

	/** Konstante lvalue des Typs Double-Wert. Der Wert wird als "pi"
		* in der String-Darstellung gezeigt, arithmetisch aber als double geliefert.
		*/
	public static class ConstPiLValue  extends ConstDoubleLValue
	{
		/**
		 * evaluate returns Math.PI as a Double, but toString and appendAsString write "pi", which
		 * getLValue maps back to this class.
		 */
		public ConstPiLValue()  { super(Math.PI); }

		public String toString()
	  {  return "pi";  }

	  public StringBuffer appendAsString( StringBuffer sb, int actDepth )
	  {  return sb.append("pi");  }
	}

	/** Konstante lvalue des Typs Double-Wert. Der Wert wird als "e"
		* in der String-Darstellung gezeigt, arithmetisch aber als double geliefert.
		*/
	public static class ConstELValue extends ConstDoubleLValue
	{
		/**
		 * Writes itself as lowercase "e", the only spelling getLValue accepts for this constant.
		 */
		public ConstELValue()  { super(Math.E); }

		public String toString()  {  return "e";  }

	  public StringBuffer appendAsString( StringBuffer sb, int actDepth )
	  {  return sb.append("e");  }
	}

	/** Konstanter Ausdruck für den Wert <EM>true</EM> (Darstellung "1"). */
	public final static Expression TRUE_EXPRESSION = new Expression() {
			public boolean isValid()  {  return true;  }
			public Object evaluate()  {  return Boolean.TRUE; }
			// The text form is "1" although evaluate yields Boolean.TRUE. Parsing that text again
			// gives an Integer constant 1, which every to* helper still treats as true, or as 1
			// where a number is needed.
			public String toString()  {  return "1";  }
			public StringBuffer appendAsString( StringBuffer sb, int actDepth )
			{  return sb.append('1');  }
		};

	/** Konstanter Ausdruck für den Wert <EM>false</EM> (Darstellung "0"). */
	public final static Expression FALSE_EXPRESSION = new Expression() {
			public boolean isValid()  {  return true;  }
			public Object evaluate()  {  return Boolean.FALSE; }
			// Written as "0" while evaluating to Boolean.FALSE. Parsed again, "0" becomes the
			// Integer 0, which the converters read as false or 0.
			public String toString()  {  return "0";  }
			public StringBuffer appendAsString( StringBuffer sb, int actDepth )
			{  return sb.append('0');  }
		};

	/** Startet den Parser zum Test. Argument[0] wird geparst. Dann wird der Ausdruck
	 * (falls gültig) ausgewertet und das Ergebnis auf System.out ausgegeben.
	 */
	public static void main( String args[] )
	{
		// With no argument the method returns without printing anything.
		if (args.length < 1)  return;
		try
		{
			NumericExpressionParser nep = new NumericExpressionParser();
			// Only args[0] is parsed, so a formula that contains spaces has to be passed as a
			// single quoted argument.
			Expression expr = nep.parse(args[0]);
			if (expr == null)
			{
				System.out.println("Nothing found!");
				return;
			}
			// evaluate runs only after the null check. A runtime exception thrown during
			// evaluation, such as ArithmeticException from "1 div 0", is not caught by the
			// ParseException handler below.
			System.out.println(expr.toString() + ": " + expr.evaluate());
		} catch (ParseException pe)
		{
			// Only syntax problems reported as ParseException are caught and printed with their
			// message.
			System.out.println("Syntax ERROR: " + pe.getMessage());
		}
	}
}
