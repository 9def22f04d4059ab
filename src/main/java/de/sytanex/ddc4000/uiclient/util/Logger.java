/*
 * Static level-filtered logging: each level method compares its level with the global logLevel,
 * then passes the message to the installed LogPrinter or, if none is set, prints it to standard
 * output with a level prefix. Levels are ints from 1 (ALL) to 8 (SEVERE), with 0 meaning off.
 * parseLogLevelString turns level names into these ints for setLogLevel. All state is static and
 * shared by every caller.
 */
package de.sytanex.ddc4000.uiclient.util;

import de.tellara.kup.util.LogPrinter;

/*
 * Logger
 * 
 * Simple Logging with levels.
 */

public class Logger{

	/**
	 * Higher numbers are more severe, and checkLogLevel compares these values directly against
	 * logLevel.
	 */
	static public int LOGLEVEL_SEVERE = 8;
	static public int LOGLEVEL_WARNING = 7;
	static public int LOGLEVEL_INFO = 6;
	static public int LOGLEVEL_CONFIG = 5;
	static public int LOGLEVEL_FINE = 4;
	static public int LOGLEVEL_FINER = 3;
	static public int LOGLEVEL_FINEST = 2;
	static public int LOGLEVEL_ALL = 1;
	static public int LOGLEVEL_OFF = 0;
	static public int LOGLEVEL_MAX = LOGLEVEL_SEVERE;
	
	/** default loglevel:
	 * 
	 * SEVERE         maximal log levels
	 * WARNING
	 * INFO
	 * CONFIG
	 * FINE   
	 * FINER
	 * FINEST         least restricted log level
	 * 
	 */
	private static int logLevel = LOGLEVEL_ALL;
	
    private static LogPrinter logPrinter=null;

	/**
	 * A message passes when its level is at least logLevel, e.g. with logLevel 6 (INFO) warning at
	 * 7 is logged but fine at 4 is not; a logLevel of 0 or below suppresses everything.
	 */
	private static boolean checkLogLevel(final int aLogLevel){
		if (logLevel<=0){
			return false;
		} else if (logLevel <= aLogLevel){
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Passing null brings back console printing.
	 */
	public static void setLogPrinter (LogPrinter aLogPrinter) {
		logPrinter = aLogPrinter;
	}

	/** getLogPrinter
	 * @return <code>LogPrinter</code> instance.
	 */
	public static LogPrinter getLogPrinter() {
		return logPrinter ;

	}

	public static int getLogLevel() {
		return logLevel;
	}
	
	public static void setLogLevel(int aLogLevel) {
		logLevel=aLogLevel;
	}
	
	/**
	 * Matches names case-insensitively and returns -1 for null or unknown names; if -1 is passed
	 * on to setLogLevel, all output stops just as with OFF.
	 */
	public static int parseLogLevelString(String aLogLevelStr) {
		if (aLogLevelStr==null) {
			return -1;
		}
		if (aLogLevelStr.equalsIgnoreCase("OFF")) {
			return LOGLEVEL_OFF;
		}
		if (aLogLevelStr.equalsIgnoreCase("ALL")) {
			return LOGLEVEL_ALL;
		}
		if (aLogLevelStr.equalsIgnoreCase("FINEST")) {
			return LOGLEVEL_FINEST;
		}
		if (aLogLevelStr.equalsIgnoreCase("FINER")) {
			return LOGLEVEL_FINER;
		}
		if (aLogLevelStr.equalsIgnoreCase("FINE")) {
			return LOGLEVEL_FINE;
		}
		if (aLogLevelStr.equalsIgnoreCase("CONFIG")) {
			return LOGLEVEL_CONFIG;
		}
		if (aLogLevelStr.equalsIgnoreCase("INFO")) {
			return LOGLEVEL_INFO;
		}
		if (aLogLevelStr.equalsIgnoreCase("WARNING")) {
			return LOGLEVEL_WARNING;
		}
		if (aLogLevelStr.equalsIgnoreCase("SEVERE")) {
			return LOGLEVEL_SEVERE;
		}
		return -1;
	}
	
	public static void finest(String msg) {
		if (!checkLogLevel(LOGLEVEL_FINEST)) {
			return;
		}
		// An installed printer receives the numeric level and takes over all output; console
		// printing happens only while logPrinter is null.
		if (logPrinter!=null){
			logPrinter.logMessage (LOGLEVEL_FINEST, msg);
		} else {
			System.out.println (new StringBuilder("Logger-finest: ").append(msg).toString());
		}
	}	

	public static void finer(String msg) {
		if (!checkLogLevel(LOGLEVEL_FINER)) {
			return;
		}
		if (logPrinter!=null){
			logPrinter.logMessage (LOGLEVEL_FINER, msg);
		} else {
			System.out.println (new StringBuilder("Logger-finer: ").append(msg).toString());
		}
	}	

	public static void fine(String msg) {
		if (!checkLogLevel(LOGLEVEL_FINE)) {
			return;
		}
		if (logPrinter!=null){
			logPrinter.logMessage (LOGLEVEL_FINE, msg);
		} else {
			System.out.println (new StringBuilder("Logger-fine: ").append(msg).toString());
		}
	}	

	public static void config(String msg){
		if (!checkLogLevel(LOGLEVEL_CONFIG)) {
			return;
		}
		if (logPrinter!=null){
			logPrinter.logMessage (LOGLEVEL_CONFIG, msg);
		} else {
			System.out.println (new StringBuilder("Logger-config: ").append(msg).toString());
		}
	}
	
	public static void info(String msg){
		if (!checkLogLevel(LOGLEVEL_INFO)) {
			return;
		}
		if (logPrinter!=null){
			logPrinter.logMessage (LOGLEVEL_INFO, msg);
		} else {
			System.out.println (new StringBuilder("Logger-info: ").append(msg).toString());
		}
	}
	
	public static void warning(String msg){
		if (!checkLogLevel(LOGLEVEL_WARNING)) {
			return;
		}
		if (logPrinter!=null){
			logPrinter.logMessage (LOGLEVEL_WARNING, msg);
		} else {
			System.out.println (new StringBuilder("Logger-warning: ").append(msg).toString());
		}
	}
	
	public static void severe(String msg){
		if (!checkLogLevel(LOGLEVEL_SEVERE)) {
			return;
		}
		if (logPrinter!=null){
			logPrinter.logMessage (LOGLEVEL_SEVERE, msg);
		} else {
			System.out.println (new StringBuilder("Logger-severe: ").append(msg).toString());
		}
		
	}
}
