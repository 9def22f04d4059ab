/*
 * Keeps a Center's Variables by name on top of NamedObjectHome and switches them on and off as a
 * group. A home is activated once; variables added while it is active are activated on arrival,
 * and deactivation turns them all off again. Child homes are created through createHome with the
 * parent's capacity. evalText expands #{name} references using the Center's variable values,
 * optionally backslash-escaping them, and the create methods build unregistered Variable
 * subclasses bound to this home's Center.
 */
package de.sytanex.ddc4000.uiclient.dt.variable;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.enumeration.EnumVariable;
import de.sytanex.ddc4000.uiclient.util.Logger;
import de.sytanex.ddc4000.uiclient.util.NamedObject;
import de.sytanex.ddc4000.uiclient.util.NamedObjectHome;

import java.util.Enumeration;

public final class VariableHome extends NamedObjectHome {
    private Center center;
    private boolean activated;

    public VariableHome(Center center, int aCapacity) {
        this(center, null, aCapacity);
    }

    private VariableHome(Center center, VariableHome aParent, int aCapacity) {
        super(aParent, aCapacity);
        this.center = center;
    }

    public synchronized void dispose() {
        super.dispose();
    }

    public VariableHome createHome(Center center) {
        return new VariableHome(center, this, super.getCapacity());
    }

    public void init() {
        // Deactivates the variables before the base class reinitialises its contents.
        setActivated(false);
        super.init();
    }

    public synchronized boolean add(Variable var) {
        // If the base class refuses the object, it is neither kept nor activated.
        if (!super.addObject(var)) {
            return false;
        }
        if (activated) {
            var.setActivated(activated);
        }
        return true;
    }

    public synchronized Variable get(String name) {
        return (Variable) super.getObject(name, false);
    }

    public synchronized void setActivated(boolean activate) {
        // Activating an already active home throws, while deactivating an inactive one does
        // nothing.
        if (activated == activate) {
            if (activated) {
                throw new IllegalStateException("VariableHome activated twice");
            }
            // nothing to do
            return;
        }

        if (activate) {
            // activate all defined variables
            for (Enumeration en = super.elements(); en.hasMoreElements(); ) {
                Variable v = (Variable) en.nextElement();
                // A failing variable, such as one without a name, is reported and skipped so the
                // rest still activate.
                try {
                    v.setActivated(true);
                } catch (RuntimeException re) {
                    re.printStackTrace();
                    Logger.info("Error activating variable '" + v.getName() + "' : " + re.getMessage());
                }
            }
            activated = true;
        } else {
            // Cleared before the loop; unlike activation, a failure here stops the loop and
            // propagates.
            activated = false;

            for (Enumeration en = super.elements(); en.hasMoreElements(); ) {
                Variable v = (Variable) en.nextElement();
                v.setActivated(false);
            }
        }
    }

    protected void disposeObject(NamedObject no) {
        // Null entries are ignored; each stored Variable gets its own dispose, which also
        // deactivates it.
        if (no == null) {
            return;
        }
        ((Variable) no).dispose();
    }

    /**
     * Process the given source and replaces any occurence of #{<var_name>}
     * with its value.
     */
    public String evalText(Center aCenter, String src) {
        // Escaping is off; the Center argument, not this home's field, resolves the names.
        return evalText(aCenter, src, false);
    }

    /**
     * Process the given source and replaces any occurence of #{<var_name>}
     * with its value.
     */
    public static String evalText(Center aCenter, String src, boolean escapeChars) {
        if (src == null) {
            return "";
        }

        // dest collects output and varname collects a name; stb points at whichever is being
        // filled.
        StringBuffer dest = new StringBuffer(80);
        StringBuffer stb = null;
        StringBuffer varname = new StringBuffer(32);

        dest.setLength(0);
        stb = dest;

        final String prefix = "#{";
        final int prefixLen = prefix.length() - 1;
        final char prefixChar = prefix.charAt(0);
        final char suffixChar = '}';
        boolean inname = false;
        boolean varfound = false;
        int last = src.length() - 1;

        for (int i = 0; i <= last; ) {
            char c = src.charAt(i++);

            // search basic substitution sequences
            if (inname) {
                if (c == suffixChar) {
                    String s = varname.toString();
                    if (s.length() > 0) {
                        // Unknown names, where the lookup returns null, vanish from the output.
                        s = aCenter.findVariableValue(s);
                        if (s != null) {
                            appendValue(dest, s, escapeChars);
                        }
                    }
                    inname = false;
                    stb = dest;
                } else {
                    stb.append(c);
                }
            } else {
                // simple variable substitution
                // search prefix first
                boolean prefixfound = false;
                // i already points past c, so this needs the '{' plus at least one more char after
                // it. Example: in "#{a}" last is 3, '#' leaves i at 1 and 1+1<3 holds, so 'a' is
                // read as a name; "#{}" fails the test and is copied literally.
                if (c == prefixChar && (i + prefixLen < last)) {
                    prefixfound = true;
                    if (prefixLen != 0) {
                        for (int j = 0; j < prefixLen; j++) {
                            if (src.charAt(i + j) != prefix.charAt(j + 1)) {
                                prefixfound = false;
                                break;
                            }
                        }
                    } else {
                        // special handling for escape-char
                        if (i <= last) {
                            if (src.charAt(i) == prefixChar) {
                                stb.append(prefixChar);
                                i++;
                            }
                        }
                    }
                }
                if (prefixfound) {
                    i += prefixLen;

                    inname = true;
                    varfound = true;
                    stb = varname;
                    stb.setLength(0);
                } else {
                    stb.append(c);
                }
            }
        }

        // Text with no #{ is returned as the same String object; an unterminated name at the end
        // is left out of dest.
        if (!varfound) {
            return src;
        }

        return dest.toString();
    }

    private static void appendValue(StringBuffer dest, String val,
                                    boolean escapeChars) {
        if (val == null) {
            return;
        }
        if (!escapeChars) {
            dest.append(val);
            return;
        }
        // escape space, backslash and '=' with a backslash
        int len = val.length();
        for (int i = 0; i < len; i++) {
            char c = val.charAt(i);
            // Example: "a b=c" becomes a\ b\=c.
            if (c == ' ' || c == '\\' || c == '=') {
                dest.append('\\');
            }
            dest.append(c);
        }

    }

    public TextVariable createTextVariable() {
        // The factory methods only construct; the result must be passed to add to be found by get
        // and activated with the home.
        return new TextVariable(center);
    }

    public NumberVariable createNumberVariable() {
        return new NumberVariable(center);
    }

    public IntegerVariable createIntegerVariable() {
        return new IntegerVariable(center);
    }

    public IPVariable createIPVariable() {
        return new IPVariable(center);
    }

    public PasswordVariable createPasswordVariable() {
        return new PasswordVariable(center);
    }

    public TimeVariable createTimeVariable() {
        return new TimeVariable(center);
    }

    public DateVariable createDateVariable() {
        return new DateVariable(center);
    }

    public CalendarVariable createCalendarVariable() {
        return new CalendarVariable(center);
    }

    public LogicVariable createLogicVariable() {
        return new LogicVariable(center);
    }

    public ExpressionVariable createExpressionVariable() {
        return new ExpressionVariable(center);
    }

    public EnumVariable createEnumVariable() {
        return new EnumVariable(center);
    }

    public IndirectVariable createIndirectVariable() {
        return new IndirectVariable(center);
    }

    public CounterVariable createCounterVariable(int aCountType) {
        return new CounterVariable(center, aCountType);
    }
}
