/*
 * Labels and places the ticks of a time axis whose values are whole seconds. calcFirstScale
 * derives a step from the range and maxScaleCount, stores it in incrementType and actDelta, and
 * returns the first tick. calcNextScale advances from that stored step, so it gives useful values
 * only after calcFirstScale has run. printScaleValue picks a label format from how round a tick
 * value is. All three methods reuse the one shared calendar instance, so its state is overwritten
 * on every call.
 */
package de.sytanex.ddc4000.uiclient.dt.graph;

import de.tellara.kup.util.Calendar;
import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.dt.Dialog;

public final class CalendarAxis extends AbstractAxis {
    public static final String PROP_SECOND_FORMAT="axis_secondformat";
    public static final String PROP_MINUTE_FORMAT="axis_minuteformat";
    public static final String PROP_HOUR_FORMAT="axis_hourformat";
    public static final String PROP_DAY_FORMAT="axis_dayformat";
    public static final String PROP_MONTH_FORMAT="axis_monthformat";
    public static final String PROP_YEAR_FORMAT="axis_yearformat";

    // pairs of step width in seconds and the index of the format used for it
    private final int[] timeValues={1,SECOND_FORMAT, 2,SECOND_FORMAT, 5,SECOND_FORMAT,
				    10,SECOND_FORMAT, 15,SECOND_FORMAT, 30,SECOND_FORMAT,
				    60,MINUTE_FORMAT, 120,MINUTE_FORMAT, 300,MINUTE_FORMAT,
				    600,MINUTE_FORMAT, 900,MINUTE_FORMAT, 1800,MINUTE_FORMAT,
				    3600,HOUR_FORMAT, 7200,HOUR_FORMAT, 10800,HOUR_FORMAT,
				    21600,HOUR_FORMAT, 43200,HOUR_FORMAT};
    private static final int SECOND_FORMAT=0;
    private static final int MINUTE_FORMAT=1;
    private static final int HOUR_FORMAT=2;
    private static final int DAY_FORMAT=3;
    private static final int MONTH_FORMAT=4;
    private static final int YEAR_FORMAT=5;
    /**
     * Indexed by the *_FORMAT constants; entries left null are filled in by setActivated.
     */
    private String[] formats;
    private static final String dfltDateFormat="%D.%m.%Y";
    private static final String dfltTimeFormat="%H:%M:%S";
    private final Calendar calendar;
    private static final int INC_INVALID=0;
    private static final int INC_TIME   =1;
    private static final int INC_DAY    =2;
    private static final int INC_MONTH  =4;
    private static final int INC_QUARTER=5;
    private static final int INC_HALF   =6;
    private static final int INC_YEAR   =7;
    private int incrementType;
    private double actDelta;

    public CalendarAxis(final Center center, final Dialog dialog, int anOrientation) {
	super(center,dialog,anOrientation);
	formats=new String[6];
	// A missing name property yields "?[key]" rather than null, so a gap shows up visibly in the
	// label.
	calendar=new Calendar() {
		protected String getNameProp(String key) {
		    String s=CalendarAxis.this.center.nameProperties.getProperty(key);
		    return (s!=null?s:"?["+key+"]");
		}
	    };
	// While the type is INC_INVALID, calcNextScale falls to its default branch and returns NaN.
	incrementType=INC_INVALID;
    }

    public void setSecondFormat(String aFormat) {
	formats[SECOND_FORMAT]=aFormat;
    }
    public void setMinuteFormat(String aFormat) {
	formats[MINUTE_FORMAT]=aFormat;
    }
    public void setHourFormat(String aFormat) {
	formats[HOUR_FORMAT]=aFormat;
    }
    public void setDayFormat(String aFormat) {
	formats[DAY_FORMAT]=aFormat;
    }
    public void setMonthFormat(String aFormat) {
	formats[MONTH_FORMAT]=aFormat;
    }
    public void setYearFormat(String aFormat) {
	formats[YEAR_FORMAT]=aFormat;
    }

    public void setActivated(boolean activate) {
	// Nothing is re-resolved while the state is unchanged; formats set through the setters are
	// kept because only null entries are looked up.
	if(activated==activate) return;
	if(activate) {
	    // Each format is taken from the setter, else from the name property, else from the time
	    // default (seconds to hours) or the date default (day to year).
	    if(formats[SECOND_FORMAT]==null) {
		formats[SECOND_FORMAT]=center.nameProperties.getProperty(PROP_SECOND_FORMAT);
		if(formats[SECOND_FORMAT]==null) formats[SECOND_FORMAT]=dfltTimeFormat;
	    }
	    if(formats[MINUTE_FORMAT]==null) {
		formats[MINUTE_FORMAT]=center.nameProperties.getProperty(PROP_MINUTE_FORMAT);
		if(formats[MINUTE_FORMAT]==null) formats[MINUTE_FORMAT]=dfltTimeFormat;
	    }
	    if(formats[HOUR_FORMAT]==null) {
		formats[HOUR_FORMAT]=center.nameProperties.getProperty(PROP_HOUR_FORMAT);
		if(formats[HOUR_FORMAT]==null) formats[HOUR_FORMAT]=dfltTimeFormat;
	    }
	    if(formats[DAY_FORMAT]==null) {
		formats[DAY_FORMAT]=center.nameProperties.getProperty(PROP_DAY_FORMAT);
		if(formats[DAY_FORMAT]==null) formats[DAY_FORMAT]=dfltDateFormat;
	    }
	    if(formats[MONTH_FORMAT]==null) {
		formats[MONTH_FORMAT]=center.nameProperties.getProperty(PROP_MONTH_FORMAT);
		if(formats[MONTH_FORMAT]==null) formats[MONTH_FORMAT]=dfltDateFormat;
	    }
	    if(formats[YEAR_FORMAT]==null) {
		formats[YEAR_FORMAT]=center.nameProperties.getProperty(PROP_YEAR_FORMAT);
		if(formats[YEAR_FORMAT]==null) formats[YEAR_FORMAT]=dfltDateFormat;
	    }
	    super.setActivated(true);
	} else super.setActivated(false);
    }

    protected int printScaleValue(double aValue, char[] outBuffer, int outBufferSize) {
	// Zero characters are returned for NaN, no buffer room, negative values or times the calendar
	// rejects.
	if(Double.isNaN(aValue) || outBufferSize<=0) return 0;
	long val=Math.round(aValue);
	if(val<0) return 0;
	calendar.setTime(val);
	if(!calendar.isTimeValid()) return 0;
	String format=null;
	int formatidx=0;
	// Off-midnight values take the format of the largest timeValues step that divides them; for
	// example 90000 is not a multiple of 86400 or 43200 but is of 10800, so HOUR_FORMAT is used.
	// Midnight values use the day format except on day 1 of a month.
	if(val%86400!=0) {
	    int i;
	    for(i=timeValues.length-2;i>=0;i-=2) {
		if(val%timeValues[i]==0) break;
	    }
	    formatidx=i<0?SECOND_FORMAT:timeValues[i+1];
	} else if(calendar.getDayInMonth()!=1) formatidx=DAY_FORMAT;
	else if(calendar.getMonth()>1)        formatidx=MONTH_FORMAT;
	else                                  formatidx=YEAR_FORMAT;
	format=formats[formatidx];
	StringBuffer sb=calendar.printFormatted(new StringBuffer(40),format);
	int len=sb.length();
	// The label is cut to the buffer size, and the count of copied characters is returned.
	if(len>outBufferSize) len=outBufferSize;
	if(len>0) sb.getChars(0,len,outBuffer,0);
	return len;
    }

    protected double calcFirstScale(double aStartValue, double aRange) {
	// Reset first so that the early returns below leave calcNextScale returning NaN.
	incrementType=INC_INVALID;
	long val=Math.round(aStartValue),range=Math.round(aRange);
	boolean neg=false;
	if(val<0) return 0;
	if(range==0) return val;
	if(range<0) {range=-range;neg=true;}
	// The smallest step that keeps the tick count within maxScaleCount. For example, range 3600
	// and maxScaleCount 10 give 360; the loop then picks 600 (3600/600=6), and start 1000 rounds
	// up to ((999)/600+1)*600=1200. A negative range rounds down instead.
	long mindelta=range/maxScaleCount;
	if(mindelta<86400) {
	    for(int i=0;i<timeValues.length;i+=2) {
		long tv=timeValues[i];
		if(mindelta<=tv && range/tv<=maxScaleCount) {
		    actDelta=(neg?-tv:tv);
		    incrementType=INC_TIME;
		    return (neg?val/tv*tv:((val-1)/tv+1)*tv);
		}
	    }
	}
	// From here mindelta counts days; a value below 1 means no time step fitted, so daily ticks at
	// multiples of 86400 are used.
	mindelta/=86400;
	if(mindelta<1) {
	    actDelta=(neg?-1:1);
	    incrementType=INC_DAY;
	    return (neg?val/86400*86400:((val-1)/86400+1)*86400);
	}
	// Up to a week gives weekly ticks on multiples of 604800 seconds.
	if(mindelta<=7) {
	    actDelta=(neg?-7:7);
	    incrementType=INC_DAY;
	    return (neg?val/604800*604800:((val-1)/604800+1)*604800);
	}
	calendar.setTime(val);
	if(!calendar.isTimeValid()) return (double)Double.NaN;
	// A value already at midnight on the 1st is kept; otherwise the calendar is moved back to the
	// start of its month and, for a positive range, forward to the next boundary below.
	boolean beginofmonth=(val%86400==0 && calendar.getDayInMonth()==1);
	if(!beginofmonth) {calendar.setClock(0,0,0); calendar.setDayInMonth(1);}
	if(mindelta<=31) {
	    actDelta=(neg?-1:1);
	    incrementType=INC_MONTH;
	    if(!beginofmonth && !neg) {
		int m=calendar.getMonth();
		if(m<12) calendar.setMonth(m+1);
		else {
		    calendar.setMonth(1);
		    calendar.setYear(calendar.getYear()+1);
		}
	    }
	} else if(mindelta<=92) {
	    actDelta=(neg?-1:1);
	    incrementType=INC_QUARTER;
	    int m=calendar.getMonth();
	    // Quarters start in months 1, 4, 7 and 10: m=5 moves forward to 7, and m=11 gives 13,
	    // which wraps to January of the next year.
	    if(!beginofmonth && (m-1)%3!=0) {
		if(neg) calendar.setMonth(((m-1)/3)*3+1);
		else {
		    m=((m-1)/3)*3+4;
		    if(m<=12) calendar.setMonth(m);
		    else {
			calendar.setMonth(m-12);
			calendar.setYear(calendar.getYear()+1);
		    }
		}
	    }
	} else if(mindelta<=183) {
	    actDelta=(neg?-1:1);
	    incrementType=INC_HALF;
	    int m=calendar.getMonth();
	    if(!beginofmonth && (m-1)%6!=0) {
		if(neg) calendar.setMonth(((m-1)/6)*6+1);
		else {
		    if(m<=6) calendar.setMonth(7);
		    else {
			calendar.setMonth(1);
			calendar.setYear(calendar.getYear()+1);
		    }
		}
	    }
	} else {
	    incrementType=INC_YEAR;
	    // Whole years per tick, for example 800 days gives 1+800/366=3 years.
	    actDelta=(neg?-1:1)*(1+mindelta/366);
	    if(!beginofmonth && calendar.getMonth()!=1) {
		calendar.setMonth(1);
		if(!neg) calendar.setYear(calendar.getYear()+1);
	    }
	}
	double ret=(double)calendar.getTime();
	return ret;
    }

    protected double calcNextScale(double aValue) {
	long val=Math.round(aValue);
	if(val<0) return (double)Double.NaN;
	// Time and day steps have a fixed length in seconds and are added directly; month-based steps
	// need the calendar because months differ in length.
	if(incrementType==INC_TIME) return aValue+actDelta;
	if(incrementType==INC_DAY) return aValue+actDelta*86400;
	calendar.setTime(val);
	if(!calendar.isTimeValid()) return (double)Double.NaN;
	// Month and year are read once, before any setter changes the calendar, so the wrap cases use
	// the original values.
	int m=calendar.getMonth(),year=calendar.getYear();
	switch(incrementType) {
	case INC_MONTH:
	    if(actDelta<0) {
		if(m>1) calendar.setMonth(m-1);
		else {
		    calendar.setMonth(12);
		    calendar.setYear(year-1);
		}
	    } else {
		if(m<12) calendar.setMonth(m+1);
		else {
		    calendar.setMonth(1);
		    calendar.setYear(year+1);
		}
	    }
	    break;
	case INC_QUARTER:
	    if(actDelta<0) {
		if(m>3) calendar.setMonth(m-3);
		else {
		    calendar.setMonth(10);
		    calendar.setYear(year-1);
		}
	    } else {
		if(m<10) calendar.setMonth(m+3);
		else {
		    calendar.setMonth(1);
		    calendar.setYear(year+1);
		}
	    }
	    break;
	case INC_HALF:
	    if(actDelta<0) {
		if(m>6) calendar.setMonth(m-6);
		else {
		    calendar.setMonth(7);
		    calendar.setYear(year-1);
		}
	    } else {
		if(m<7) calendar.setMonth(m+6);
		else {
		    calendar.setMonth(1);
		    calendar.setYear(year+1);
		}
	    }
	    break;
	case INC_YEAR:
	    // actDelta holds the signed year count here rather than just a sign.
	    calendar.setYear(year+(int)actDelta);
	    break;
	default: return (double)Double.NaN;
	}
	double ret=(double)calendar.getTime();
	return ret;
    }
}
