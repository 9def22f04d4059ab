/*
 * Turns formula text into evaluable expression trees whose values are Boolean, Integer or Double.
 * The inherited parseExpression does the scanning and calls back into this class through three
 * lookups: getInfixOperation and getPrefixOperation map operator tokens to new operation nodes,
 * and getLValue maps operand tokens to constant leaves. Each operation's evaluate first evaluates
 * its argument nodes, then converts the results with the static toX helpers. Booleans count as
 * 1/0, and doubles are rounded when an int or boolean is needed. Every lookup creates a fresh
 * node, except the shared TRUE_EXPRESSION and FALSE_EXPRESSION leaves.
 */
package de.tellara.kup.util.expr;

public class NumericExpressionParser extends ExpressionParser {

  /**
   * A null from the base parser and a tree whose isValid is false both come back as null.
   * ParseException from parseExpression is not caught here and passes on to the caller.
   */
  final public Expression parse(String aFormula) throws ParseException {
    Expression expr = parseExpression(aFormula);
    if( expr != null && expr.isValid() ) {
      return expr;
    }
    return null;
  }

  /**
   * Works like parse(String), but on the count chars of ca starting at offset, so the caller needs
   * no substring.
   */
  final public Expression parse(char[] ca, int offset, int count) throws ParseException {
    Expression expr = parseExpression(ca, offset, count);
    if( expr != null && expr.isValid() ) {
      return expr;
    }
    return null;
  }

  /**
   * Names are tested exactly, and the word forms ignore case, so "+", "add" and "ADD" all give a
   * new AddOperation. No two infix matchers accept the same name, so the order of the tests does
   * not change the result. Here "-" gives SubOperation, while getPrefixOperation gives
   * NegOperation for the same token. An unknown name returns null.
   */
  public InfixOperation getInfixOperation(String aName) {
    if( AddOperation.matchesName(aName) ) {
      return new AddOperation();
    }
    if( SubOperation.matchesName(aName) ) {
      return new SubOperation();
    }
    if( MulOperation.matchesName(aName) ) {
      return new MulOperation();
    }
    if( DivOperation.matchesName(aName) ) {
      return new DivOperation();
    }
    if( PowOperation.matchesName(aName) ) {
      return new PowOperation();
    }
    if( IdivOperation.matchesName(aName) ) {
      return new IdivOperation();
    }
    if( ModOperation.matchesName(aName) ) {
      return new ModOperation();
    }
    if( BandOperation.matchesName(aName) ) {
      return new BandOperation();
    }
    if( BorOperation.matchesName(aName) ) {
      return new BorOperation();
    }
    if( AndOperation.matchesName(aName) ) {
      return new AndOperation();
    }
    if( OrOperation.matchesName(aName) ) {
      return new OrOperation();
    }
    if( XorOperation.matchesName(aName) ) {
      return new XorOperation();
    }
    if( EqualOperation.matchesName(aName) ) {
      return new EqualOperation();
    }
    if( NotEqualOperation.matchesName(aName) ) {
      return new NotEqualOperation();
    }
    if( GreaterOperation.matchesName(aName) ) {
      return new GreaterOperation();
    }
    if( GreaterEqualOperation.matchesName(aName) ) {
      return new GreaterEqualOperation();
    }
    if( LessOperation.matchesName(aName) ) {
      return new LessOperation();
    }
    if( LessEqualOperation.matchesName(aName) ) {
      return new LessEqualOperation();
    }
    return null;
  }

  /**
   * Resolves a prefix token the same way, one new node per call, with null for an unknown name.
   * Note that "log" means the natural logarithm (LnOperation), while "lg" and "log10" give base
   * 10.
   */
  public PrefixOperation getPrefixOperation(String aName) {
    if( NegOperation.matchesName(aName) ) {
      return new NegOperation();
    }
    if( AbsOperation.matchesName(aName) ) {
      return new AbsOperation();
    }
    if( FloorOperation.matchesName(aName) ) {
      return new FloorOperation();
    }
    if( CeilOperation.matchesName(aName) ) {
      return new CeilOperation();
    }
    if( RoundOperation.matchesName(aName) ) {
      return new RoundOperation();
    }
    if( SqrtOperation.matchesName(aName) ) {
      return new SqrtOperation();
    }
    if( LnOperation.matchesName(aName) ) {
      return new LnOperation();
    }
    if( LgOperation.matchesName(aName) ) {
      return new LgOperation();
    }
    if( SinOperation.matchesName(aName) ) {
      return new SinOperation();
    }
    if( AsinOperation.matchesName(aName) ) {
      return new AsinOperation();
    }
    if( CosOperation.matchesName(aName) ) {
      return new CosOperation();
    }
    if( AcosOperation.matchesName(aName) ) {
      return new AcosOperation();
    }
    if( TanOperation.matchesName(aName) ) {
      return new TanOperation();
    }
    if( AtanOperation.matchesName(aName) ) {
      return new AtanOperation();
    }
    if( BnotOperation.matchesName(aName) ) {
      return new BnotOperation();
    }
    if( NotOperation.matchesName(aName) ) {
      return new NotOperation();
    }
    return null;
  }

  /**
   * Tries the readings from most to least specific. The integer parse comes first, so "12" stays
   * an exact Integer rather than 12.0.
   */
  public Expression getLValue(String aName) {
    // try integer-constant first:
    try {
      // Text that overflows int makes parseInt fail: "3000000000" falls through and becomes the
      // double 3.0E9.
      return new ConstIntegerLValue(Integer.parseInt(aName));
    }
    catch(NumberFormatException nfe) {
    }
    // not a valid integer
    // is it a valid floating point value ?
    try {
      // Double.valueOf also takes forms such as "1.5", "1e3" (1000.0), "NaN" and "Infinity". A
      // bare "e" is not a number, so it reaches the constant checks below.
      return new ConstDoubleLValue(Double.valueOf(aName).doubleValue());
    }
    catch(NumberFormatException nfe) {
    }
    // not a valid float
    // last chance is TRUE or FALSE
    if( aName.equalsIgnoreCase("true") || aName.equalsIgnoreCase("on") ) {
      // "true"/"on" and "false"/"off" match in any case and return the shared Boolean leaves, not
      // numbers.
      return TRUE_EXPRESSION;
    }
    if( aName.equalsIgnoreCase("false") || aName.equalsIgnoreCase("off") ) {
      return FALSE_EXPRESSION;
    }
    // now check for known constants
    if( aName.equals("e") ) {
      // Only a lowercase "e" matches, since this uses equals; "pi" ignores case, so "PI" also
      // works.
      return new ConstELValue();
    }
    if( aName.equalsIgnoreCase("pi") ) {
      return new ConstPiLValue();
    }
    // no it is none of those (sorry)
    return null;
  }

  /**
   * Converts to a Boolean by nonzero test. Doubles are rounded first, so 0.4 gives FALSE, 0.5
   * gives TRUE (Math.round(0.5) is 1), and -0.5 gives FALSE (Math.round(-0.5) is 0). Any other
   * type, including null, raises IllegalArgumentException.
   */
  final public static Boolean toBoolean(Object o) {
    if( o instanceof Boolean ) {
      return (Boolean)o;
    }
    if( o instanceof Integer ) {
      return ((Integer)o).intValue() != 0 ? Boolean.TRUE : Boolean.FALSE;
    }
    if( o instanceof Double ) {
      return Math.round(((Double)o).doubleValue()) != 0 ? Boolean.TRUE : Boolean.FALSE;
    }
    throw new IllegalArgumentException();
  }

  /**
   * Booleans give 1/0 and doubles are rounded half up. Math.round yields a long, so the int cast
   * keeps only its low 32 bits: 3.0E9 becomes -1294967296.
   */
  final public static Integer toInteger(Object o) {
    if( o instanceof Boolean ) {
      return new Integer(((Boolean)o).booleanValue() ? 1 : 0);
    }
    if( o instanceof Integer ) {
      return (Integer)o;
    }
    if( o instanceof Double ) {
      return new Integer((int)Math.round(((Double)o).doubleValue()));
    }
    throw new IllegalArgumentException();
  }

  /**
   * Widens Boolean to 1.0/0.0 and Integer to its exact double value; a Double is returned as is.
   */
  final public static Double toDouble(Object o) {
    if( o instanceof Boolean ) {
      return new Double(((Boolean)o).booleanValue() ? 1.0 : 0.0);
    }
    if( o instanceof Integer ) {
      return new Double(((Integer)o).intValue());
    }
    if( o instanceof Double ) {
      return (Double)o;
    }
    throw new IllegalArgumentException();
  }

  /**
   * Same mapping as toBoolean, but returns a primitive for direct use in conditions such as
   * NotOperation's.
   */
  final public static boolean toBooleanValue(Object o) {
    if( o instanceof Boolean ) {
      return ((Boolean)o).booleanValue();
    }
    if( o instanceof Integer ) {
      return ((Integer)o).intValue() != 0;
    }
    if( o instanceof Double ) {
      return Math.round(((Double)o).doubleValue()) != 0;
    }
    throw new IllegalArgumentException();
  }

  /**
   * Same conversions as toInteger, yielding a primitive int; used by div, mod, the bit operators
   * and the int branch of the comparisons.
   */
  final public static int toIntegerValue(Object o) {
    if( o instanceof Boolean ) {
      return ((Boolean)o).booleanValue() ? 1 : 0;
    }
    if( o instanceof Integer ) {
      return ((Integer)o).intValue();
    }
    if( o instanceof Double ) {
      return (int)Math.round(((Double)o).doubleValue());
    }
    // Only this helper names the type in its message. A null argument passes every instanceof test
    // and then fails on getClass() with a NullPointerException.
    throw new IllegalArgumentException("bad object-type: " + o.getClass().getName());
  }

  /**
   * The conversion that feeds most arithmetic nodes; a Boolean operand adds as 1.0 or 0.0, so
   * "true + 2" gives 3.0.
   */
  final public static double toDoubleValue(Object o) {
    if( o instanceof Boolean ) {
      return ((Boolean)o).booleanValue() ? 1.0 : 0.0;
    }
    if( o instanceof Integer ) {
      return ((Integer)o).intValue();
    }
    if( o instanceof Double ) {
      return ((Double)o).doubleValue();
    }
    throw new IllegalArgumentException();
  }

  // ----------------------------------------------------------------------- AddOperation

  final public static class AddOperation extends InfixOperation {

    /**
     * Accepts the symbol exactly and the word in any case; the other two-name matchers below
     * follow the same pattern.
     */
    public static boolean matchesName(String aName) {
      if( !aName.equals("+") && !aName.equalsIgnoreCase("add") ) {
        return false;
      }
      return true;
    }

    /**
     * The operator text used when the node is written back as a string, always the symbol even if
     * "add" was parsed.
     */
    public String getOperatorName() {
      return "+";
    }

    public int getBindingLevel() {
      // Binding levels shown in this class rank the operators: 0 for | and OR, 1 for & and AND, 10
      // for XOR and the comparisons, 20 for + and -, 21 for *, /, div and mod, 22 for **, and 100
      // for every prefix operation.
      return 20;
    }

    /**
     * Both operands are widened to double, so the sum is always a Double even for two integers: 2
     * + 3 gives 5.0.
     */
    public Object evaluate() {
      double val1 = toDoubleValue(preArgument.evaluate());
      double val2 = toDoubleValue(postArgument.evaluate());

      return new Double(val1 + val2);
    }

  }

  // ----------------------------------------------------------------------- SubOperation

  final public static class SubOperation extends InfixOperation {

    public static boolean matchesName(String aName) {
      if( !aName.equals("-") && !aName.equalsIgnoreCase("sub") ) {
        return false;
      }
      return true;
    }

    public String getOperatorName() {
      return "-";
    }

    public int getBindingLevel() {
      return 20;
    }

    /**
     * Uses the same double path as addition, so 5 - 7 gives -2.0.
     */
    public Object evaluate() {
      double val1 = toDoubleValue(preArgument.evaluate());
      double val2 = toDoubleValue(postArgument.evaluate());

      return new Double(val1 - val2);
    }

  }
  // ----------------------------------------------------------------------- MulOperation

  final public static class MulOperation extends InfixOperation {

    public static boolean matchesName(String aName) {
      if( !aName.equals("*") && !aName.equalsIgnoreCase("mul") ) {
        return false;
      }
      return true;
    }

    public String getOperatorName() {
      return "*";
    }

    public int getBindingLevel() {
      return 21;
    }

    /**
     * Multiplies in double, so 4 * 2 gives 8.0, and a boolean factor acts as a 1.0/0.0 mask.
     */
    public Object evaluate() {
      double val1 = toDoubleValue(preArgument.evaluate());
      double val2 = toDoubleValue(postArgument.evaluate());

      return new Double(val1 * val2);
    }

  }

  // ----------------------------------------------------------------------- DivOperation

  final public static class DivOperation extends InfixOperation {

    public static boolean matchesName(String aName) {
      // Only the symbol is accepted, because the word "div" belongs to IdivOperation.
      return aName.equals("/");
    }

    public String getOperatorName() {
      return "/";
    }

    public int getBindingLevel() {
      return 21;
    }

    /**
     * Floating-point division, so 7 / 2 gives 3.5. A zero divisor yields Infinity or NaN rather
     * than an exception.
     */
    public Object evaluate() {
      double val1 = toDoubleValue(preArgument.evaluate());
      double val2 = toDoubleValue(postArgument.evaluate());

      return new Double(val1 / val2);
    }

  }

  // ----------------------------------------------------------------------- IdivOperation

  final public static class IdivOperation extends InfixOperation {

    public static boolean matchesName(String aName) {
      return aName.equalsIgnoreCase("div");
    }

    public String getOperatorName() {
      return "div";
    }

    public int getBindingLevel() {
      return 21;
    }

    /**
     * Both operands are rounded to int first, so 7.6 div 2 computes 8 / 2 = 4. The result is an
     * autoboxed Integer. A zero divisor throws ArithmeticException, which nothing in this class
     * catches.
     */
    public Object evaluate() {
      int val1 = toIntegerValue(preArgument.evaluate());
      int val2 = toIntegerValue(postArgument.evaluate());

      return val1 / val2;
    }

  }

  // ----------------------------------------------------------------------- ModOperation

  final public static class ModOperation extends InfixOperation {

    public static boolean matchesName(String aName) {
      return aName.equalsIgnoreCase("mod");
    }

    public String getOperatorName() {
      return "mod";
    }

    public int getBindingLevel() {
      return 21;
    }

    /**
     * Java int remainder, whose sign follows the left operand: -7 mod 3 gives -1 and 7 mod -3
     * gives 1. Operands are rounded first, and a zero divisor throws ArithmeticException.
     */
    public Object evaluate() {
      int val1 = toIntegerValue(preArgument.evaluate());
      int val2 = toIntegerValue(postArgument.evaluate());

      return val1 % val2;
    }

  }

  // ----------------------------------------------------------------------- PowOperation

  final public static class PowOperation extends InfixOperation {

    /**
     * The symbol is the two-character "**"; a single "*" goes to MulOperation, because matching is
     * on the whole name.
     */
    public static boolean matchesName(String aName) {
      if( !aName.equals("**") && !aName.equalsIgnoreCase("pow") ) {
        return false;
      }
      return true;
    }

    public String getOperatorName() {
      return "**";
    }

    public int getBindingLevel() {
      return 22;
    }

    /**
     * Computed by Math.pow in double, so 2 ** 10 gives 1024.0 and (-8) ** (1/3) gives NaN.
     */
    public Object evaluate() {
      double val1 = toDoubleValue(preArgument.evaluate());
      double val2 = toDoubleValue(postArgument.evaluate());

      return new Double(Math.pow(val1, val2));
    }

  }

  //  &
  // ----------------------------------------------------------------------- Bit and-Operation

  final public static class BandOperation extends InfixOperation {

    /**
     * equalsIgnoreCase on a symbol behaves like equals; only the single "&" matches, and "&&" goes
     * to AndOperation.
     */
    public static boolean matchesName(String aName) {
      return aName.equalsIgnoreCase("&");
    }

    public String getOperatorName() {
      return "&";
    }

    public int getBindingLevel() {
      return 1;
    }

    /**
     * Bitwise on rounded ints, giving an Integer: 6 & 3 is 2. Boolean operands act as 1 and 0.
     */
    public Object evaluate() {
      int val1 = toIntegerValue(preArgument.evaluate());
      int val2 = toIntegerValue(postArgument.evaluate());

      return (val1 & val2);
    }

  }

  // &&
  // ----------------------------------------------------------------------- AndOperation

  final public static class AndOperation extends InfixOperation {

    public static boolean matchesName(String aName) {
      if( !aName.equals("&&") && !aName.equalsIgnoreCase("and") ) {
        return false;
      }
      return true;
    }

    public String getOperatorName() {
      return "AND";
    }

    public int getBindingLevel() {
      return 1;
    }

    /**
     * Both arguments are evaluated before the test, so a failing right side still throws even when
     * the left is false. The result is whichever Boolean decided it, for example FALSE for "0 and
     * x".
     */
    public Object evaluate() {
      Boolean val1 = toBoolean(preArgument.evaluate());
      Boolean val2 = toBoolean(postArgument.evaluate());

      if( !val1.booleanValue() ) {
        return val1;
      }
      return val2;
    }

  }

  // |
  // ----------------------------------------------------------------------- Bit or-Operation

  final public static class BorOperation extends InfixOperation {

    public static boolean matchesName(String aName) {
      return aName.equalsIgnoreCase("|");
    }

    public String getOperatorName() {
      return "|";
    }

    public int getBindingLevel() {
      return 0;
    }

    /**
     * Bitwise or on rounded ints: 4 | 1 is 5, and TRUE | 2 is 3 as an Integer.
     */
    public Object evaluate() {
      int val1 = toIntegerValue(preArgument.evaluate());
      int val2 = toIntegerValue(postArgument.evaluate());

      return (val1 | val2);
    }

  }

  // ||
  // ----------------------------------------------------------------------- OrOperation

  final public static class OrOperation extends InfixOperation {

    public static boolean matchesName(String aName) {
      if( !aName.equals("||") && !aName.equalsIgnoreCase("or") ) {
        return false;
      }
      return true;
    }

    public String getOperatorName() {
      return "OR";
    }

    public int getBindingLevel() {
      return 0;
    }

    /**
     * Both sides are evaluated and converted before the test. The left Boolean is returned if
     * true, otherwise the right one, so "0.4 or 0" is FALSE after rounding.
     */
    public Object evaluate() {
      Boolean val1 = toBoolean(preArgument.evaluate());
      Boolean val2 = toBoolean(postArgument.evaluate());

      if( val1.booleanValue() ) {
        return val1;
      }
      return val2;
    }

  }

  // xor
  // ----------------------------------------------------------------------- XorOperation

  final public static class XorOperation extends InfixOperation {

    public static boolean matchesName(String aName) {
      return aName.equalsIgnoreCase("xor");
    }

    public String getOperatorName() {
      return "XOR";
    }

    /**
     * Sits at the comparison level, so it ranks above AND and OR but below arithmetic.
     */
    public int getBindingLevel() {
      return 10;
    }

    /**
     * Returns the inverted right value when the left is true (true xor true gives FALSE) and the
     * right value unchanged when the left is false.
     */
    public Object evaluate() {
      Boolean val1 = toBoolean(preArgument.evaluate());
      Boolean val2 = toBoolean(postArgument.evaluate());

      if( val1.booleanValue() ) {
        return val2.booleanValue() ? Boolean.FALSE : Boolean.TRUE;
      }
      return val2;
    }

  }

  // ----------------------------------------------------------------------- EqualOperation

  final public static class EqualOperation extends InfixOperation {

    public static boolean matchesName(String aName) {
      if( !aName.equals("==") && !aName.equalsIgnoreCase("eq") ) {
        return false;
      }
      return true;
    }

    public String getOperatorName() {
      return "==";
    }

    public int getBindingLevel() {
      return 10;
    }

    /**
     * Compares as doubles when either side is a Double, otherwise as ints with Booleans read as
     * 1/0. So 1 == 1.0 and TRUE == 1 both give TRUE. The result is always one of the two shared
     * Boolean constants.
     */
    public Object evaluate() {
      Object val1 = preArgument.evaluate();
      Object val2 = postArgument.evaluate();
      boolean ret;
      if( val1 instanceof Double || val2 instanceof Double ) {
        ret = toDoubleValue(val1) == toDoubleValue(val2);
      }
      else {
        ret = toIntegerValue(val1) == toIntegerValue(val2);
      }

      return ret ? Boolean.TRUE : Boolean.FALSE;
    }

  }

  // ----------------------------------------------------------------------- NotEqualOperation

  final public static class NotEqualOperation extends InfixOperation {

    public static boolean matchesName(String aName) {
      if( !aName.equals("!=") && !aName.equalsIgnoreCase("ne") ) {
        return false;
      }
      return true;
    }

    public String getOperatorName() {
      return "!=";
    }

    public int getBindingLevel() {
      return 10;
    }

    /**
     * Uses the same type choice as EqualOperation; 2 != 2.5 compares as doubles and gives TRUE.
     */
    public Object evaluate() {
      Object val1 = preArgument.evaluate();
      Object val2 = postArgument.evaluate();
      boolean ret;
      if( val1 instanceof Double || val2 instanceof Double ) {
        ret = toDoubleValue(val1) != toDoubleValue(val2);
      }
      else {
        ret = toIntegerValue(val1) != toIntegerValue(val2);
      }

      return ret ? Boolean.TRUE : Boolean.FALSE;
    }
  }

  // ----------------------------------------------------------------------- GreaterOperation

  final public static class GreaterOperation extends InfixOperation {

    public static boolean matchesName(String aName) {
      if( !aName.equals(">") && !aName.equalsIgnoreCase("gt") ) {
        return false;
      }
      return true;
    }

    public String getOperatorName() {
      return ">";
    }

    public int getBindingLevel() {
      return 10;
    }

    /**
     * Ordering follows the same double-or-int rule; TRUE > 0 compares 1 > 0 and gives TRUE.
     */
    public Object evaluate() {
      Object val1 = preArgument.evaluate();
      Object val2 = postArgument.evaluate();
      boolean ret;
      if( val1 instanceof Double || val2 instanceof Double ) {
        ret = toDoubleValue(val1) > toDoubleValue(val2);
      }
      else {
        ret = toIntegerValue(val1) > toIntegerValue(val2);
      }

      return ret ? Boolean.TRUE : Boolean.FALSE;
    }
  }

  // ----------------------------------------------------------------------- GreaterEqualOperation

  final public static class GreaterEqualOperation extends InfixOperation {

    public static boolean matchesName(String aName) {
      if( !aName.equals(">=") && !aName.equalsIgnoreCase("ge") ) {
        return false;
      }
      return true;
    }

    public String getOperatorName() {
      return ">=";
    }

    public int getBindingLevel() {
      return 10;
    }

    /**
     * Uses the same type rule, so 3 >= 2.9 compares 3.0 >= 2.9 as doubles.
     */
    public Object evaluate() {
      Object val1 = preArgument.evaluate();
      Object val2 = postArgument.evaluate();
      boolean ret;
      if( val1 instanceof Double || val2 instanceof Double ) {
        ret = toDoubleValue(val1) >= toDoubleValue(val2);
      }
      else {
        ret = toIntegerValue(val1) >= toIntegerValue(val2);
      }

      return ret ? Boolean.TRUE : Boolean.FALSE;
    }
  }

  // ----------------------------------------------------------------------- LessOperation

  final public static class LessOperation extends InfixOperation {

    public static boolean matchesName(String aName) {
      if( !aName.equals("<") && !aName.equalsIgnoreCase("lt") ) {
        return false;
      }
      return true;
    }

    public String getOperatorName() {
      return "<";
    }

    public int getBindingLevel() {
      return 10;
    }

    /**
     * Without a Double on either side the comparison is exact int ordering, so no rounding
     * applies.
     */
    public Object evaluate() {
      Object val1 = preArgument.evaluate();
      Object val2 = postArgument.evaluate();
      boolean ret;
      if( val1 instanceof Double || val2 instanceof Double ) {
        ret = toDoubleValue(val1) < toDoubleValue(val2);
      }
      else {
        ret = toIntegerValue(val1) < toIntegerValue(val2);
      }

      return ret ? Boolean.TRUE : Boolean.FALSE;
    }
  }

  // ----------------------------------------------------------------------- LessEqualOperation

  final public static class LessEqualOperation extends InfixOperation {

    public static boolean matchesName(String aName) {
      if( !aName.equals("<=") && !aName.equalsIgnoreCase("le") ) {
        return false;
      }
      return true;
    }

    public String getOperatorName() {
      return "<=";
    }

    public int getBindingLevel() {
      return 10;
    }

    /**
     * Compares as doubles if either side is a Double, so 2.4 <= 2 is FALSE, although rounding 2.4
     * would give 2.
     */
    public Object evaluate() {
      Object val1 = preArgument.evaluate();
      Object val2 = postArgument.evaluate();
      boolean ret;
      if( val1 instanceof Double || val2 instanceof Double ) {
        ret = toDoubleValue(val1) <= toDoubleValue(val2);
      }
      else {
        ret = toIntegerValue(val1) <= toIntegerValue(val2);
      }

      return ret ? Boolean.TRUE : Boolean.FALSE;
    }
  }

  // "-"
  // ----------------------------------------------------------------------- NegOperation

  final public static class NegOperation extends PrefixOperation {

    public static boolean matchesName(String aName) {
      if( !aName.equals("-") && !aName.equalsIgnoreCase("neg") ) {
        return false;
      }
      return true;
    }

    public String getOperatorName() {
      return "-";
    }

    public int getBindingLevel() {
      // 100 is far above every infix level, so the prefix operations rank above all binary
      // operators.
      return 100;
    }

    /**
     * Always produces a Double, so negating the Integer 5 gives -5.0, unlike abs, which keeps
     * Integer.
     */
    public Object evaluate() {
      double val = toDoubleValue(postArgument.evaluate());
      return new Double(-val);
    }
  }

  // "abs"
  // ----------------------------------------------------------------------- AbsOperation

  final public static class AbsOperation extends PrefixOperation {

    public static boolean matchesName(String aName) {
      return aName.equalsIgnoreCase("abs");
    }

    public String getOperatorName() {
      return "abs";
    }

    public int getBindingLevel() {
      return 100;
    }

    /**
     * Keeps the operand's type: a non-negative value is returned as the same object, and a
     * negative one is negated in its own type. Integer.MIN_VALUE negates to itself through int
     * overflow. A Boolean passes through untouched.
     */
    public Object evaluate() {
      Object val = postArgument.evaluate();
      if( val instanceof Double ) {
        double d = toDoubleValue(val);
        if( d >= 0 ) {
          return val;
        }
        return new Double(-d);
      }
      if( val instanceof Integer ) {
        int i = toIntegerValue(val);
        if( i >= 0 ) {
          return val;
        }
        return new Integer(-i);
      }
      return val;
    }
  }

  // "floor"
  // ----------------------------------------------------------------------- FloorOperation

  final public static class FloorOperation extends PrefixOperation {

    public static boolean matchesName(String aName) {
      return aName.equalsIgnoreCase("floor");
    }

    public String getOperatorName() {
      return "floor";
    }

    public int getBindingLevel() {
      return 100;
    }

    /**
     * Only a Double is changed, and it stays a Double (floor 2.7 gives 2.0, floor -2.3 gives
     * -3.0). Integer and Boolean values are returned unchanged.
     */
    public Object evaluate() {
      Object val = postArgument.evaluate();
      if( val instanceof Double ) {
        return new Double(Math.floor(((Double)val).doubleValue()));
      }
      return val;
    }
  }

  // "ceil"
  // ----------------------------------------------------------------------- CeilOperation

  final public static class CeilOperation extends PrefixOperation {

    public static boolean matchesName(String aName) {
      return aName.equalsIgnoreCase("ceil");
    }

    public String getOperatorName() {
      return "ceil";
    }

    public int getBindingLevel() {
      return 100;
    }

    /**
     * Mirrors floor: ceil 2.1 gives 3.0, and non-Double values pass through unchanged.
     */
    public Object evaluate() {
      Object val = postArgument.evaluate();
      if( val instanceof Double ) {
        return new Double(Math.ceil(((Double)val).doubleValue()));
      }
      return val;
    }
  }

  // "round"
  // ----------------------------------------------------------------------- RoundOperation

  final public static class RoundOperation extends PrefixOperation {

    public static boolean matchesName(String aName) {
      return aName.equalsIgnoreCase("round");
    }

    public String getOperatorName() {
      return "round";
    }

    public int getBindingLevel() {
      return 100;
    }

    /**
     * Rounds half away from zero by rounding the magnitude. Negative inputs are negated, rounded
     * and negated back, so -2.5 gives -3.0, where Math.round(-2.5) alone would give -2. The result
     * stays a Double.
     */
    public Object evaluate() {
      Object val = postArgument.evaluate();
      if( val instanceof Double ) {
        double d = ((Double)val).doubleValue();
        if( d >= 0 ) {
          return new Double(Math.round(d));
        }
        return new Double(-Math.round(-d));
      }
      return val;
    }
  }

  // "sqrt"
  // ----------------------------------------------------------------------- SqrtOperation

  final public static class SqrtOperation extends PrefixOperation {

    public static boolean matchesName(String aName) {
      return aName.equalsIgnoreCase("sqrt");
    }

    public String getOperatorName() {
      return "sqrt";
    }

    public int getBindingLevel() {
      return 100;
    }

    /**
     * Always a Double; a negative operand gives NaN through Math.sqrt.
     */
    public Object evaluate() {
      return new Double(Math.sqrt(toDoubleValue(postArgument.evaluate())));
    }
  }

  // "ln"
  // ----------------------------------------------------------------------- LnOperation

  final public static class LnOperation extends PrefixOperation {

    public static boolean matchesName(String aName) {
      if( !aName.equalsIgnoreCase("ln") && !aName.equalsIgnoreCase("log") ) {
        return false;
      }
      return true;
    }

    public String getOperatorName() {
      return "ln";
    }

    public int getBindingLevel() {
      return 100;
    }

    /**
     * Natural logarithm of the widened operand: ln 1 is 0.0, ln 0 is -Infinity, and negatives give
     * NaN.
     */
    public Object evaluate() {
      return new Double(Math.log(toDoubleValue(postArgument.evaluate())));
    }
  }

  // "lg"
  // ----------------------------------------------------------------------- LgOperation

  final public static class LgOperation extends PrefixOperation {

    public static boolean matchesName(String aName) {
      if( !aName.equalsIgnoreCase("lg") && !aName.equalsIgnoreCase("log10") ) {
        return false;
      }
      return true;
    }

    public String getOperatorName() {
      return "lg";
    }

    public int getBindingLevel() {
      return 100;
    }

    /**
     * Base 10 is obtained by dividing by ln 10, so lg 100 gives 2.0, give or take floating-point
     * rounding.
     */
    public Object evaluate() {
      return new Double(Math.log(toDoubleValue(postArgument.evaluate())) / Math.log(10.0));
    }
  }

  // "sin"
  // ----------------------------------------------------------------------- SinOperation

  final public static class SinOperation extends PrefixOperation {

    public static boolean matchesName(String aName) {
      return aName.equalsIgnoreCase("sin");
    }

    public String getOperatorName() {
      return "sin";
    }

    public int getBindingLevel() {
      return 100;
    }

    /**
     * Math.sin takes radians; integers and booleans are widened first, and the trig nodes below do
     * the same.
     */
    public Object evaluate() {
      return new Double(Math.sin(toDoubleValue(postArgument.evaluate())));
    }
  }

  // "asin"
  // ----------------------------------------------------------------------- AsinOperation

  final public static class AsinOperation extends PrefixOperation {

    public static boolean matchesName(String aName) {
      return aName.equalsIgnoreCase("asin");
    }

    public String getOperatorName() {
      return "asin";
    }

    public int getBindingLevel() {
      return 100;
    }

    /**
     * Operands outside -1 to 1 make Math.asin return NaN, and the result is in radians.
     */
    public Object evaluate() {
      return new Double(Math.asin(toDoubleValue(postArgument.evaluate())));
    }
  }

  // "cos"
  // ----------------------------------------------------------------------- CosOperation

  final public static class CosOperation extends PrefixOperation {

    public static boolean matchesName(String aName) {
      return aName.equalsIgnoreCase("cos");
    }

    public String getOperatorName() {
      return "cos";
    }

    public int getBindingLevel() {
      return 100;
    }

    public Object evaluate() {
      return new Double(Math.cos(toDoubleValue(postArgument.evaluate())));
    }
  }

  // "acos"
  // ----------------------------------------------------------------------- AcosOperation

  final public static class AcosOperation extends PrefixOperation {

    public static boolean matchesName(String aName) {
      return aName.equalsIgnoreCase("acos");
    }

    public String getOperatorName() {
      return "acos";
    }

    public int getBindingLevel() {
      return 100;
    }

    /**
     * Operands outside -1 to 1 make Math.acos return NaN; results range from 0 to pi radians.
     */
    public Object evaluate() {
      return new Double(Math.acos(toDoubleValue(postArgument.evaluate())));
    }
  }

  // "tan"
  // ----------------------------------------------------------------------- TanOperation

  final public static class TanOperation extends PrefixOperation {

    public static boolean matchesName(String aName) {
      return aName.equalsIgnoreCase("tan");
    }

    public String getOperatorName() {
      return "tan";
    }

    public int getBindingLevel() {
      return 100;
    }

    public Object evaluate() {
      return new Double(Math.tan(toDoubleValue(postArgument.evaluate())));
    }
  }

  // "atan"
  // ----------------------------------------------------------------------- AtanOperation

  final public static class AtanOperation extends PrefixOperation {

    public static boolean matchesName(String aName) {
      return aName.equalsIgnoreCase("atan");
    }

    public String getOperatorName() {
      return "atan";
    }

    public int getBindingLevel() {
      return 100;
    }

    public Object evaluate() {
      return new Double(Math.atan(toDoubleValue(postArgument.evaluate())));
    }
  }

  // "!"
  // ----------------------------------------------------------------------- NotOperation

  final public static class NotOperation extends PrefixOperation {

    public static boolean matchesName(String aName) {
      if( !aName.equals("!") && !aName.equalsIgnoreCase("not") ) {
        return false;
      }
      return true;
    }

    public String getOperatorName() {
      return "NOT";
    }

    public int getBindingLevel() {
      return 100;
    }

    /**
     * The operand is reduced to a boolean by toBooleanValue, so not 0.4 gives TRUE, since 0.4
     * rounds to 0.
     */
    public Object evaluate() {
      boolean val = toBooleanValue(postArgument.evaluate());
      return val ? Boolean.FALSE : Boolean.TRUE;
    }
  }

  // "~"
  // ----------------------------------------------------------------------- BnotOperation

  final public static class BnotOperation extends PrefixOperation {

    public static boolean matchesName(String aName) {
      return aName.equals("~");
    }

    public String getOperatorName() {
      return "~";
    }

    public int getBindingLevel() {
      return 100;
    }

    /**
     * Bitwise complement of the rounded int, boxed as Integer: ~5 is -6, and ~TRUE is ~1, which is
     * -2.
     */
    public Object evaluate() {
      int val = toIntegerValue(postArgument.evaluate());
      return ~val;
    }
  }

  // ============================================================================

  final public static class ConstIntegerLValue implements Expression {

    /**
     * The leaf's value, boxed once in the constructor so every evaluate returns the same Integer
     * object.
     */
    Integer val;

    public ConstIntegerLValue(int i) {
      val = new Integer(i);
    }

    public boolean isValid() {
      return true;
    }

    public Object evaluate() {
      return val;
    }

    public String toString() {
      return val.toString();
    }

    /**
     * Leaves have no children, so actDepth is ignored and only the value text is appended.
     */
    public StringBuffer appendAsString(StringBuffer sb, int actDepth) {
      return sb.append(val.toString());
    }
  }

  /**
   * Holds a parsed floating-point literal. It is not final, because the named constants below
   * reuse its storage and evaluate.
   */
  public static class ConstDoubleLValue implements Expression {

    Double val;

    public ConstDoubleLValue(double d) {
      val = new Double(d);
    }

    public boolean isValid() {
      return true;
    }

    public Object evaluate() {
      return val;
    }

    public String toString() {
      return val.toString();
    }

    public StringBuffer appendAsString(StringBuffer sb, int actDepth) {
      return sb.append(val.toString());
    }
  }

  /**
   * Evaluates to the stored double, but prints as "pi", so writing a tree back out keeps the name
   * instead of the digits.
   */
  public static class ConstPiLValue extends ConstDoubleLValue {

    public ConstPiLValue() {
      super(3.14159265358979323846);
    }

    public String toString() {
      return "pi";
    }

    public StringBuffer appendAsString(StringBuffer sb, int actDepth) {
      return sb.append("pi");
    }
  }

  /**
   * Like ConstPiLValue, evaluates to the stored double but writes itself as the lowercase "e" that
   * getLValue recognises.
   */
  public static class ConstELValue extends ConstDoubleLValue {

    public ConstELValue() {
      super(2.7182818284590452354);
    }

    public String toString() {
      return "e";
    }

    public StringBuffer appendAsString(StringBuffer sb, int actDepth) {
      return sb.append("e");
    }
  }

  // ================================================================================================

  final public static Expression TRUE_EXPRESSION = new Expression() {

    // Shared by every parse. It evaluates to Boolean.TRUE, but prints as "1", so printed text
    // parses back as the Integer 1, which toBoolean still reads as true.
    public boolean isValid() {
      return true;
    }

    public Object evaluate() {
      return Boolean.TRUE;
    }

    public String toString() {
      return "1";
    }

    public StringBuffer appendAsString(StringBuffer sb, int actDepth) {
      return sb.append('1');
    } 
  };

  final public static Expression FALSE_EXPRESSION = new Expression() {

    public boolean isValid() {
      return true;
    }

    // The false counterpart: evaluates to Boolean.FALSE and prints as "0".
    public Object evaluate() {
      return Boolean.FALSE;
    }

    public String toString() {
      return "0";
    }

    public StringBuffer appendAsString(StringBuffer sb, int actDepth) {
      return sb.append('0');
    } 
  };

  // ================================================================================================

  public static void main(String[] args) {
    // Runs the parser on the first argument only; with no arguments it exits silently.
    if( args.length < 1 ) {
      return;
    }
    try {
      NumericExpressionParser nep = new NumericExpressionParser();
      Expression expr = nep.parse(args[0]);
      if( expr == null ) {
        System.out.println("Nothing found!");
        return;
      }
      // Prints the tree's own rendering next to its value. Errors raised during evaluation, such
      // as an integer division by zero, are not caught by the handler below.
      System.out.println(expr.toString() + ": " + expr.evaluate());
    }
    catch(ParseException pe) {
      System.out.println("Syntax ERROR: " + pe.getMessage());
    }
  }

}
