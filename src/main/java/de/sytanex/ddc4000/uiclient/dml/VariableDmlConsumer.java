/*
 * Reads variable definition elements of a DML document and fills already created Variable objects
 * from their attributes. The base init sets what every variable shares: name, optional source
 * variable name, initial value and channel binding. One nested subclass per variable type checks
 * the tag name, reads its own attributes and calls the base init, either before or after its own
 * work. The static checkNewVariable decides, from the ignoreexists attribute, whether a definition
 * may go ahead when a variable with that name already exists in a VariableHome. Only EnumVariable
 * accepts child elements; for every other type the base startElement rejects them.
 */
package de.sytanex.ddc4000.uiclient.dml;

import de.sytanex.ddc4000.uiclient.dml.sax.AttributeList;
import de.sytanex.ddc4000.uiclient.dt.enumeration.EnumDef;
import de.sytanex.ddc4000.uiclient.dt.enumeration.EnumEntry;
import de.sytanex.ddc4000.uiclient.dt.enumeration.EnumRange;
import de.sytanex.ddc4000.uiclient.dt.enumeration.EnumVariable;
import de.sytanex.ddc4000.uiclient.dt.variable.CalendarVariable;
import de.sytanex.ddc4000.uiclient.dt.variable.CounterVariable;
import de.sytanex.ddc4000.uiclient.dt.variable.DateVariable;
import de.sytanex.ddc4000.uiclient.dt.variable.ExpressionVariable;
import de.sytanex.ddc4000.uiclient.dt.variable.IPVariable;
import de.sytanex.ddc4000.uiclient.dt.variable.IndirectVariable;
import de.sytanex.ddc4000.uiclient.dt.variable.IntegerVariable;
import de.sytanex.ddc4000.uiclient.dt.variable.LogicVariable;
import de.sytanex.ddc4000.uiclient.dt.variable.NumberVariable;
import de.sytanex.ddc4000.uiclient.dt.variable.PasswordVariable;
import de.sytanex.ddc4000.uiclient.dt.variable.TextVariable;
import de.sytanex.ddc4000.uiclient.dt.variable.TimeVariable;
import de.sytanex.ddc4000.uiclient.dt.variable.Variable;
import de.sytanex.ddc4000.uiclient.dt.variable.VariableHome;
import de.sytanex.ddc4000.uiclient.util.Logger;
import de.sytanex.ddc4000.uiclient.util.Uties;

/**
 * Base consumer for all variable tags; subclasses override init and inherit the rule that a
 * variable element has no children.
 */
class VariableDmlConsumer extends DmlConsumer {
	
	public VariableDmlConsumer(DmlParser aDmlParser) {
		super(aDmlParser);
	}

	/**
	 * Returns true in every path that does not throw, so callers learn the outcome through the
	 * exception. Without ignoreexists="on" no lookup happens and true is returned even if the name
	 * is taken. Example: ignoreexists="on", name="T1", aTypeName "TextVariable" and an existing
	 * TextVariable T1 gives a DmlException "TextVariable 'T1' already exists! -> skipping it". If
	 * the existing T1 is a NumberVariable, the same text without the suffix is only logged and
	 * true is returned.
	 */
	static boolean checkNewVariable(DmlParser aDmlParser,
			VariableHome aVariableHome, String aTypeName,
			AttributeList anAttrs) throws DmlException {
		/* Set variable only when 'ignoreexists' is not set to 'on'
		 * or it is set to 'on' and the variable was not found!*/
		String s = DmlUties.getAttrValue(aDmlParser, anAttrs, "ignoreexists");
		if (s != null && s.equalsIgnoreCase("on")) {
			// The name is needed only here, for the lookup, so a missing name is reported now
			// rather than later in init.
			String name = DmlUties.getAttrValue(aDmlParser, anAttrs, "name");
			if (name == null) {
				throw new DmlException("Attribute name is missing for " + aTypeName);
			}
			Variable var = aVariableHome.get(name);
			if (var == null) {
				return true;
			}
			// sametype stays false for any type name not in the chain below, so unknown names
			// always end in a warning only.
			boolean sametype = false;
			/* Variable already set => print warning and end */
			StringBuffer warnstr = new StringBuffer(80);
			warnstr.append(aTypeName).append(" '").append(var.getName())
					.append("' already exists!");
			if (aTypeName.equals("TextVariable")) {
				if (var instanceof TextVariable)
					sametype = true;
			} else if (aTypeName.equals("NumberVariable")) {
				if (var instanceof NumberVariable)
					sametype = true;
			} else if (aTypeName.equals("IntegerVariable")) {
				if (var instanceof IntegerVariable)
					sametype = true;
			} else if (aTypeName.equals("CounterVariable")) {
				if (var instanceof CounterVariable)
					sametype = true;
			} else if (aTypeName.equals("PasswordVariable")) {
				if (var instanceof PasswordVariable)
					sametype = true;
			} else if (aTypeName.equals("IPVariable")) {
				if (var instanceof IPVariable)
					sametype = true;
			} else if (aTypeName.equals("DateVariable")) {
				if (var instanceof DateVariable)
					sametype = true;
			} else if (aTypeName.equals("TimeVariable")) {
				if (var instanceof TimeVariable)
					sametype = true;
			} else if (aTypeName.equals("CalendarVariable")) {
				if (var instanceof CalendarVariable)
					sametype = true;
			} else if (aTypeName.equals("LogicVariable")) {
				if (var instanceof LogicVariable)
					sametype = true;
			} else if (aTypeName.equals("ExpressionVariable")) {
				if (var instanceof ExpressionVariable)
					sametype = true;
			} else if (aTypeName.equals("EnumVariable")) {
				if (var instanceof EnumVariable)
					sametype = true;
			} else if (aTypeName.equals("IndirectVariable")) {
				if (var instanceof IndirectVariable)
					sametype = true;
			}
			if (sametype) {
				warnstr.append(" -> skipping it");
				// The extra true flag marks this exception apart from the plain error ones thrown
				// elsewhere in this class.
				throw new DmlException(warnstr.toString(), true);
			} else {
				Logger.warning(warnstr.toString());
				return true;
			}
		}
		return true;
	}

	/**
	 * Shared attribute handling; subclasses call it either first or last, and the name check here
	 * runs only at that point. The cast assumes the caller passes a Variable matching the
	 * consumer.
	 */
	public void init(Object aVariable,
								String aTag, AttributeList anAttrs) throws DmlException {
		final Variable var = (Variable)aVariable;
		String name = DmlUties.getAttrValue(dmlParser, anAttrs, "name");
		if (name == null) {
			throw new DmlException("Attribute name is missing for " + aTag);
		}
		var.setName(name);
		String s = null;
		/* srcvarname is only allowed when we are in a consumingDialog */
		if (dmlParser.getActConsumingDialog() != null) {
			s = DmlUties.getAttrValue(dmlParser, anAttrs, "srcvarname");
			if (s != null) {
				var.setSourceVariableName(s);
			}
		}
		// An empty value string is still passed to setValue; only an absent attribute is skipped.
		s = DmlUties.getAttrValue(dmlParser, anAttrs, "value");
		if (s != null) {
			var.setValue(s);
		}
		String channelname = DmlUties.getAttrValue(dmlParser, anAttrs, "channelname");
		// Checked on the object, not the tag, so any PasswordVariable subclass is covered too.
		if (aVariable instanceof PasswordVariable) {
			/* No channelname allowed for PasswordVariable */
			if (channelname != null) {
				throw new DmlException("Attribute channelname is not allowed for PasswordVariable!");
			}
		} else {
			if (channelname != null) {
				// An attribute present but empty is an error, whereas an absent one just leaves
				// the variable without a channel.
				if (channelname.length() <= 0) {
					throw new DmlException("No name for channel!");
				}
				var.setChannelName(channelname);
				// channelargs and channeladdr are only read when channelname is given, and empty
				// values for them are skipped rather than rejected.
				s = DmlUties.getAttrValue(dmlParser, anAttrs, "channelargs");
				if (s != null && s.length() > 0)
					var.setChannelArgs(s);
				s = DmlUties.getAttrValue(dmlParser, anAttrs, "channeladdr");
				if (s != null && s.length() > 0)
					var.setChannelAddr(s);
			}
		}
	}
	
	/**
	 * Any child tag under a variable is an error, whatever its name.
	 */
	public Object startElement(Object aVariable,
							   String aTag,
							   AttributeList anAttrs) throws DmlException {
		throw new DmlException("A variable definition must not contain children!");
	}
	
	/**
	 * With no children allowed, the only end tag seen here is the variable's own, so it always
	 * reports completion.
	 */
	public boolean endElement(Object aVariable, String aTag) throws DmlException {
		return true;
	}

	
	
	static class CalendarVariableDmlConsumer extends VariableDmlConsumer {

		public CalendarVariableDmlConsumer(DmlParser aDmlParser) {
			super(aDmlParser);
		}

		/**
		 * Base attributes are set first, then count and format; count is switched on only by "on",
		 * and any other non-empty value switches it off.
		 */
		public void init(Object aCalendarVariable, String aTag, AttributeList anAttrs)
				throws DmlException {
			checkTagName(aTag, "CalendarVariable");
			super.init(aCalendarVariable, aTag, anAttrs);
			CalendarVariable var = (CalendarVariable)aCalendarVariable;
			String s = DmlUties.getAttrValue(dmlParser, anAttrs, "count");
			if (s != null && s.length() > 0) {
				var.setCountActive(s.equalsIgnoreCase("on"));
			}
			s = DmlUties.getAttrValue(dmlParser, anAttrs, "format");
			if (s != null && s.length() > 0) {
				var.setFormat(s);
			}
		}
	}
	
	static class CounterVariableDmlConsumer extends VariableDmlConsumer {

		public CounterVariableDmlConsumer(DmlParser aDmlParser) {
			super(aDmlParser);
		}

		public void init(Object aCounterVariable, String aTag, AttributeList anAttrs)
				throws DmlException {
			checkTagName(aTag, "CounterVariable");
			super.init(aCounterVariable, aTag, anAttrs);
			CounterVariable var = (CounterVariable) aCounterVariable;
			// Integer.MIN_VALUE is the "absent" marker, so an explicit minvalue or maxvalue equal
			// to it is treated as not given.
			int val = DmlUties.getAttrValueAsInt(anAttrs, "minvalue",
					Integer.MIN_VALUE);
			if (val > Integer.MIN_VALUE) {
				var.setMinValue(val);
			}
			val = DmlUties.getAttrValueAsInt(anAttrs, "maxvalue",
					Integer.MIN_VALUE);
			if (val > Integer.MIN_VALUE) {
				var.setMaxValue(val);
			}
			// An increment of 0 is skipped, so the variable keeps its own increment; negative
			// increments are passed on.
			val = DmlUties.getAttrValueAsInt(anAttrs, "increment", 0);
			if (val != 0) {
				var.setIncrement(val);
			}
			val = DmlUties.getAttrValueAsInt(anAttrs, "delay", 0);
			// Only a positive delay is applied; 0 and negative values are ignored.
			if (val > 0) {
				var.setDelay(val);
			}
			String s = DmlUties.getAttrValue(dmlParser, anAttrs, "count");

			if (s != null && s.length() > 0) {
				var.setCountActive(s.equalsIgnoreCase("on"));
			}
		}
	}
	
	static class DateVariableDmlConsumer extends VariableDmlConsumer {

		public DateVariableDmlConsumer(DmlParser aDmlParser) {
			super(aDmlParser);
		}

		public void init(Object aDateVariable, String aTag, AttributeList anAttrs)
				throws DmlException {
			checkTagName(aTag, "DateVariable");
			super.init(aDateVariable, aTag, anAttrs);
		}
	}
	
	static class EnumVariableDmlConsumer extends VariableDmlConsumer {

		public EnumVariableDmlConsumer(DmlParser aDmlParser) {
			super(aDmlParser);
		}

		/**
		 * The enum attribute names an existing EnumDef; a name that is not found is an error,
		 * while an absent or empty attribute leaves the def unset so child entries can build one.
		 */
		public void init(Object anEnumVariable, String aTag, AttributeList anAttrs)
				throws DmlException {
			checkTagName(aTag, "EnumVariable");
			super.init(anEnumVariable, aTag, anAttrs);
			EnumVariable var = (EnumVariable)anEnumVariable;
			String def = DmlUties.getAttrValue(dmlParser, anAttrs, "enum");
			if (def != null && def.length() > 0) {
				EnumDef ed = null;
				// The lookup home follows the parsing context: the active consuming dialog's home
				// if there is one, otherwise the center's.
				if (dmlParser.getActConsumingDialog() != null) {
					/* We are in consuming dialog */
					ed = dmlParser.getActConsumingDialog().getEnumDefHome().get(def);
				} else {
					/* We are not in a consuming dialog */
					ed = dmlParser.getCenter().enumDefHome.get(def);
				}
				if (ed == null) {
					throw new DmlException("Unknown EnumDef for EnumVariable: " + def);
				}
				var.setEnumDef(ed);
			}
			String tit = DmlUties.getAttrValue(dmlParser, anAttrs, "defaulttitle");
			if (tit != null && tit.length() > 0) {
				var.setDefaultTitle(tit);
			}
		}

		/**
		 * Handles EnumEntry and RangeEntry children; any other tag falls through and is ignored
		 * without error.
		 */
		public Object startElement(Object anEnumVariable,
									String aTag,
									AttributeList anAttrs) throws DmlException {
			EnumVariable var = (EnumVariable)anEnumVariable;
			if (aTag.equals("EnumEntry")) {
				String tit = DmlUties.getAttrValue(dmlParser, anAttrs, "title");
				// title must be non-empty, but value only has to be present, so value="" is
				// accepted.
				if (tit == null || tit.length() <= 0) {
					throw new DmlException("title attribute for EnumEntry is missing!");
				}
				String val = DmlUties.getAttrValue(dmlParser, anAttrs, "value");
				if (val == null) {
					throw new DmlException("value attribute for EnumEntry is missing!");
				}
				EnumEntry ee = null; 
				EnumDef ed = var.getEnumDef();
				// Entry and fallback def come from the same factory as the def lookup in init,
				// chosen by whether a consuming dialog is active.
				if (dmlParser.getActConsumingDialog() != null) {
					ee = dmlParser.getActConsumingDialog().getDtFactory().createEnumEntry(tit, val);
					// If no def was attached by the enum attribute or an earlier child, one named
					// "eved" is created and attached, so later children add to that same def.
					if (ed == null) {
						ed = dmlParser.getActConsumingDialog().getDtFactory().createEnumDef("eved");
						if (ed != null) {
							var.setEnumDef(ed);
						}
					}
				} else {
					ee = dmlParser.getCenter().dtFactory.createEnumEntry(tit, val);
					if (ed == null) {
						ed = dmlParser.getCenter().dtFactory.createEnumDef("eved");
						if (ed != null) {
							var.setEnumDef(ed);
						}
					}
				}
				if (ed == null) {
					throw new DmlException("EnumDef not found for EnumVariable: " + var.getName());
				}
				// When init attached a named def, entries are added to whatever getEnumDef returns
				// for it.
				ed.addEntry(ee);
			} else if (aTag.equals("RangeEntry")) {
				// -1 is only a start value; it is never used, because a missing or unparsable
				// attribute throws first.
				int minval = -1;
				int maxval = -1;
				String s = DmlUties.getAttrValue(dmlParser, anAttrs, "minvalue");
				if (s != null) {
					try {
						minval = Integer.parseInt(s);
					} catch (NumberFormatException e) {
						// Clearing s folds a parse failure into the missing check below, so both
						// give the same message.
						s = null;
					}
				}
				if (s == null) {
					throw new DmlException("Invalid or missing attribute 'minvalue' in RangeEntry");
				}
				s = DmlUties.getAttrValue(dmlParser, anAttrs, "maxvalue");
				if (s != null) {
					try {
						maxval = Integer.parseInt(s);
					} catch (NumberFormatException e) {
						s = null;
					}
				}
				if (s == null) {
					throw new DmlException("Invalid or missing attribute 'maxvalue' in RangeEntry");
				}
				// Equal bounds are allowed, e.g. 5 to 5; minvalue 7 with maxvalue 3 gives "Invalid
				// range for RangeEntry: 7 to 3".
				if (minval > maxval) {
					throw new DmlException("Invalid range for RangeEntry: " + minval + " to " + maxval);
				}
				EnumDef ed = var.getEnumDef();
				// Same fallback as for EnumEntry: a range with no def yet creates and attaches an
				// "eved" def.
				if (dmlParser.getActConsumingDialog() != null) {
					if (ed == null) {
						ed = dmlParser.getActConsumingDialog().getDtFactory().createEnumDef("eved");
						if (ed != null) {
							var.setEnumDef(ed);
						}
					}
				} else {
					if (ed == null) {
						ed = dmlParser.getCenter().dtFactory.createEnumDef("eved");
						if (ed != null) {
							var.setEnumDef(ed);
						}
					}
				}
				if (ed == null) {
					throw new DmlException("EnumDef not found for EnumVariable: " + var.getName());
				}
				EnumRange er = new EnumRange(minval, maxval);
				ed.addRange(er);
			}
			return null; /* dont consume children of EnumEntry and RangeEntry */
		}
		
		/**
		 * Returns true only for the closing EnumVariable tag and false for the end of an EnumEntry
		 * or RangeEntry child, so the caller can tell when the whole enum definition is finished.
		 */
		public boolean endElement(Object aVariable, String aTag) throws DmlException {
			if (aTag.equals("EnumVariable")) {
				return true;
			}
			return false;
		}
	}

	static class ExpressionVariableDmlConsumer extends VariableDmlConsumer {

		public ExpressionVariableDmlConsumer(DmlParser aDmlParser) {
			super(aDmlParser);
		}

		/**
		 * Precision and leading zeros are set before super.init, so they are already in place when
		 * the value attribute reaches setValue.
		 */
		public void init(Object anExpressionVariable, String aTag, AttributeList anAttrs)
				throws DmlException {
			checkTagName(aTag, "ExpressionVariable");
			ExpressionVariable var = (ExpressionVariable)anExpressionVariable;
			DmlUties.PrecisionDef pdef = DmlUties.getAttrValueAsPrecision(dmlParser, anAttrs, "precision");
			if (pdef != null) {
				var.setPrecision(pdef.precision, pdef.fracLen);
			}
			// -1 marks absence, so leadingzeros="0" is applied.
			int lz = DmlUties.getAttrValueAsInt(anAttrs, "leadingzeros", -1);
			if (lz >= 0)
				var.setLeadingZeros(lz);
			super.init(anExpressionVariable, aTag, anAttrs);
		}
	}

	static class IndirectVariableDmlConsumer extends VariableDmlConsumer {

		public IndirectVariableDmlConsumer(DmlParser aDmlParser) {
			super(aDmlParser);
		}

		public void init(Object anIndirectVariable, String aTag, AttributeList anAttrs)
				throws DmlException {
			checkTagName(aTag, "IndirectVariable");
			super.init(anIndirectVariable, aTag, anAttrs);
		}
	}
	
	static class IntegerVariableDmlConsumer extends VariableDmlConsumer {

		public IntegerVariableDmlConsumer(DmlParser aDmlParser) {
			super(aDmlParser);
		}

		/**
		 * Limits, roll mode and leading zeros go in before super.init, so the value attribute is
		 * set only after them.
		 */
		public void init(Object anIntegerVariable, String aTag, AttributeList anAttrs)
				throws DmlException {
			checkTagName(aTag, "IntegerVariable");
			IntegerVariable var = (IntegerVariable)anIntegerVariable;
			int val = DmlUties.getAttrValueAsInt(anAttrs, "minvalue", Integer.MIN_VALUE);
			if (val > Integer.MIN_VALUE) {
				var.setMinValue(val);
			}
			val = DmlUties.getAttrValueAsInt(anAttrs, "maxvalue", Integer.MIN_VALUE);
			if (val > Integer.MIN_VALUE) {
				var.setMaxValue(val);
			}
			String rollmode = DmlUties.getAttrValue(dmlParser, anAttrs, "rollmode");
			if (rollmode != null && rollmode.length() > 0) {
				// Only "on" switches roll mode on; any other value leaves the variable's current
				// setting unchanged instead of turning it off.
				if (rollmode.equalsIgnoreCase("on")) {
					var.setRollMode(true);
				}
			}
			val = DmlUties.getAttrValueAsInt(anAttrs, "leadingzeros", -1);
			if (val >= 0)
				var.setLeadingZeros(val);
			super.init(anIntegerVariable, aTag, anAttrs);
		}
	}
	
	static class IPVariableDmlConsumer extends VariableDmlConsumer {

		public IPVariableDmlConsumer(DmlParser aDmlParser) {
			super(aDmlParser);
		}

		public void init(Object anIPVariable, String aTag, AttributeList anAttrs)
				throws DmlException {
			checkTagName(aTag, "IPVariable");
			super.init(anIPVariable, aTag, anAttrs);
		}
	}

	static class LogicVariableDmlConsumer extends VariableDmlConsumer {

		public LogicVariableDmlConsumer(DmlParser aDmlParser) {
			super(aDmlParser);
		}

		/**
		 * After the base attributes, up to five referenced variable names are read, and empty ones
		 * are skipped.
		 */
		public void init(Object aLogicVariable, String aTag, AttributeList anAttrs)
				throws DmlException {
			checkTagName(aTag, "LogicVariable");
			super.init(aLogicVariable, aTag, anAttrs);
			LogicVariable var = (LogicVariable)aLogicVariable;
			String vname = DmlUties.getAttrValue(dmlParser, anAttrs, "var1name");
			if (vname != null && vname.length() > 0)
				var.setVar1VarName(vname);
			vname = DmlUties.getAttrValue(dmlParser, anAttrs, "var2name");
			if (vname != null && vname.length() > 0)
				var.setVar2VarName(vname);
			vname = DmlUties.getAttrValue(dmlParser, anAttrs, "var3name");
			if (vname != null && vname.length() > 0)
				var.setVar3VarName(vname);
			vname = DmlUties.getAttrValue(dmlParser, anAttrs, "var4name");
			if (vname != null && vname.length() > 0)
				var.setVar4VarName(vname);
			// The varmname attribute feeds the Var0 slot, not a fifth numbered one.
			vname = DmlUties.getAttrValue(dmlParser, anAttrs, "varmname");
			if (vname != null && vname.length() > 0)
				var.setVar0VarName(vname);
		}
	}
	
	static class NumberVariableDmlConsumer extends VariableDmlConsumer{
		public NumberVariableDmlConsumer(DmlParser aDmlParser) {
			super(aDmlParser);
		}

		/**
		 * Limits, precision and leading zeros are applied before super.init, so the value is set
		 * after them.
		 */
		public void init(Object aNumberVariable, String aTag, AttributeList anAttrs)
				throws DmlException {
			checkTagName(aTag, "NumberVariable");
			NumberVariable var = (NumberVariable)aNumberVariable;
			String minval = DmlUties.getAttrValue(dmlParser, anAttrs, "minvalue");
			double min;
			if (minval != null) {
				try {
					// Parsed with Double.valueOf, so forms such as "1.5e2" give 150.0. An empty
					// attribute is not skipped here and fails parsing; the NumberFormatException
					// is wrapped in a DmlException.
					min = Double.valueOf(minval).doubleValue();
					var.setMinValue(min);
				} catch (NumberFormatException nfe) {
					throw new DmlException(nfe);
				}
			}
			String maxval = DmlUties.getAttrValue(dmlParser, anAttrs, "maxvalue");
			double max;
			if (maxval != null) {
				try {
					max = Double.valueOf(maxval).doubleValue();
					var.setMaxValue(max);
				} catch (NumberFormatException nfe) {
					throw new DmlException(nfe);
				}
			}
			DmlUties.PrecisionDef pdef = DmlUties.getAttrValueAsPrecision(dmlParser, anAttrs, "precision");
			if (pdef != null) {
				var.setPrecision(pdef.precision, pdef.fracLen);
			}
			int lz = DmlUties.getAttrValueAsInt(anAttrs, "leadingzeros", -1);
			if (lz >= 0)
				var.setLeadingZeros(lz);
			super.init(aNumberVariable, aTag, anAttrs);
		}
	}
	
	static class PasswordVariableDmlConsumer extends VariableDmlConsumer {

		public PasswordVariableDmlConsumer(DmlParser aDmlParser) {
			super(aDmlParser);
		}

		/**
		 * prefix and suffix are set before super.init, and empty strings are applied too, since
		 * only null is skipped; super.init then rejects any channelname for this type.
		 */
		public void init(Object aPasswordVariable, String aTag, AttributeList anAttrs)
				throws DmlException {
			checkTagName(aTag, "PasswordVariable");
			String prefix = DmlUties.getAttrValue(dmlParser, anAttrs, "prefix");
			if (prefix != null) {
				((PasswordVariable)aPasswordVariable).setPrefix(prefix);
			}
			String suffix = DmlUties.getAttrValue(dmlParser, anAttrs, "suffix");
			if (suffix != null) {
				((PasswordVariable)aPasswordVariable).setSuffix(suffix);
			}
			super.init(aPasswordVariable, aTag, anAttrs);
		}
	}

	static class TextVariableDmlConsumer extends VariableDmlConsumer {

		public TextVariableDmlConsumer(DmlParser aDmlParser) {
			super(aDmlParser);
		}

		public void init(Object aTextVariable, String aTag, AttributeList anAttrs)
				throws DmlException {
			checkTagName(aTag, "TextVariable");
			TextVariable var = (TextVariable)aTextVariable;
			// Only positive maxchars and minchars are applied, so 0 and the -1 fallback given to
			// Uties.parseInt both leave the limit unset.
			String maxchars = DmlUties.getAttrValue(dmlParser, anAttrs, "maxchars");
			int val;
			if (maxchars != null && maxchars.length() > 0) {
				/* set maxlen for view */
				val = Uties.parseInt(maxchars, -1);
				if (val > 0)
					var.setMaxLen(val);
			}
			String minchars = DmlUties.getAttrValue(dmlParser, anAttrs, "minchars");
			if (minchars != null && minchars.length() > 0) {
				/* set minlen for view */
				val = Uties.parseInt(minchars, -1);
				if (val > 0)
					var.setMinLen(val);
			}
			String loatfraclen = DmlUties.getAttrValue(dmlParser, anAttrs, "floatfraclen");
			if (loatfraclen != null && loatfraclen.length() > 0) {
				/* set floatfraclen for view */
				val = Uties.parseInt(loatfraclen, -1);
				// floatfraclen accepts 0, unlike the char limits, since only negative results are
				// dropped.
				if (val >= 0)
					var.setFracLen(val);
			}
			
			super.init(aTextVariable, aTag, anAttrs);
		}
	}

	static class TimeVariableDmlConsumer extends VariableDmlConsumer {

		public TimeVariableDmlConsumer(DmlParser aDmlParser) {
			super(aDmlParser);
		}

		/**
		 * maxhours and withseconds are set before super.init so they are in place when the value
		 * is set.
		 */
		public void init(Object aTimeVariable, String aTag, AttributeList anAttrs)
				throws DmlException {
			checkTagName(aTag, "TimeVariable");
			String s = DmlUties.getAttrValue(dmlParser, anAttrs, "maxhours");
			if (s  != null && s.length() > 0) {
				int mh = Uties.parseInt(s, -1);
				// Only a positive hour limit is applied; 0 or the -1 fallback leaves it unchanged.
				if (mh > 0)
					((TimeVariable)aTimeVariable).setMaxHours(mh);
			}
			s = DmlUties.getAttrValue(dmlParser, anAttrs, "withseconds");
			if (s  != null && s.length() > 0) {
				// Only "on" enables seconds; other values never switch them off.
				if (s.equalsIgnoreCase("on")) {
					((TimeVariable)aTimeVariable).setWithSeconds(true);
				}
			}
			super.init(aTimeVariable, aTag, anAttrs);
		}
	}

}
