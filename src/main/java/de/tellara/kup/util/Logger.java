/*
 * Provides a process-wide static logger. A numeric threshold in logLevel decides which calls pass.
 * Passing messages are formatted with String.format when arguments are given. They then go to the
 * installed LogPrinter, or to System.out with a "Logger-<level>: " prefix when none is set.
 * WARNING and SEVERE messages also go to the optional tee printer first. All configuration lives
 * in static fields shared by every caller, and this class does no locking.
 */
package de.tellara.kup.util;

public class Logger {
    /**
     * Levels rise with severity from ALL (1) to SEVERE (8), and OFF is 0. A message passes when
     * its level is at or above the configured level, so a higher setting lets fewer messages
     * through.
     */
    public static int LOGLEVEL_SEVERE = 8;
    public static int LOGLEVEL_WARNING = 7;
    public static int LOGLEVEL_INFO = 6;
    public static int LOGLEVEL_CONFIG = 5;
    public static int LOGLEVEL_FINE = 4;
    public static int LOGLEVEL_FINER = 3;
    public static int LOGLEVEL_FINEST = 2;
    public static int LOGLEVEL_ALL = 1;
    public static int LOGLEVEL_OFF = 0;
    public static int LOGLEVEL_MAX = LOGLEVEL_SEVERE;
	/**
	 * Starts at ALL, so every level passes until setLogLevel is called.
	 */
	private static int logLevel = LOGLEVEL_ALL;
    /**
     * When null, each level method prints to System.out instead, so the printer replaces the
     * console rather than adding to it.
     */
    private static LogPrinter logPrinter = null;
    /**
     * Only warning and severe send to this printer, in addition to the main printer or the console
     * fallback.
     */
    private static LogPrinter teeLogPrinter = null;
    
    /**
     * Passes only when the configured level is positive and not above the message level. With
     * logLevel INFO (6), warning (7) passes and fine (4) is dropped. OFF (0) and any negative
     * level, including -1 from parseLogLevelString, reject everything.
     */
    public static boolean checkLogLevel(int aLogLevel){
    	if(logLevel > 0 && logLevel <= aLogLevel) return true;
    	return false;
    }

    public static void setLogPrinter(LogPrinter aLogPrinter){
        logPrinter = aLogPrinter;
    }

    public static LogPrinter getLogPrinter(){
    	return logPrinter;
    }

    public static void setTeeLogPrinter(LogPrinter aLogPrinter){
    	teeLogPrinter = aLogPrinter;
    }

    public static LogPrinter getTeeLogPrinter(){
    	return teeLogPrinter;
    }
    
    public static int getLogLevel(){
    	return logLevel;
    }

    public static void setLogLevel(int aLogLevel){
    	// Not validated: any value above LOGLEVEL_SEVERE silences every message, and values of
    	// zero or below disable logging.
    	logLevel = aLogLevel;
    }

    public static int parseLogLevelString(String aLogLevelStr){
    	// Matching is case-insensitive. The result is -1 for null or an unknown name, so callers
    	// must check it before passing it to setLogLevel, because -1 would turn logging off.
    	if(aLogLevelStr == null) return -1;
    	if(aLogLevelStr.equalsIgnoreCase("OFF")) return LOGLEVEL_OFF;
    	if(aLogLevelStr.equalsIgnoreCase("ALL")) return LOGLEVEL_ALL;
    	if(aLogLevelStr.equalsIgnoreCase("FINEST")) return LOGLEVEL_FINEST;
    	if(aLogLevelStr.equalsIgnoreCase("FINER")) return LOGLEVEL_FINER;
    	if(aLogLevelStr.equalsIgnoreCase("FINE")) return LOGLEVEL_FINE;
    	if(aLogLevelStr.equalsIgnoreCase("CONFIG")) return LOGLEVEL_CONFIG;
    	if(aLogLevelStr.equalsIgnoreCase("INFO")) return LOGLEVEL_INFO;
    	if(aLogLevelStr.equalsIgnoreCase("WARNING")) return LOGLEVEL_WARNING;
    	if(aLogLevelStr.equalsIgnoreCase("SEVERE")) return LOGLEVEL_SEVERE;
    	return -1;
    }
    
    /**
     * Logt eine Nachricht mit dem Loglevel FINEST
     * 
     * @param msg Nachricht
     * @param args Optionale Argumente
     */
    public static void finest(String msg, Object... args) {
    	// The level is checked before formatting, so suppressed messages never pay for
    	// String.format.
    	if(!checkLogLevel(LOGLEVEL_FINEST)) return;

        // Formatting happens only when arguments are given. A message containing '%' with no
        // arguments is passed through unchanged, while a pattern that does not fit its arguments
        // makes String.format throw.
        if (args != null && args.length > 0){
            msg = String.format(msg, args);
        }
        if (logPrinter != null){
            logPrinter.logMessageLine(LOGLEVEL_FINEST, msg);
        }
        else {
            System.out.println("Logger-finest: " + msg);
        }
    }

    /**
     * Logt eine Nachricht mit dem Loglevel FINER
     * 
     * @param msg Nachricht
     * @param args Optionale Argumente
     */
    public static void finer(String msg, Object... args) {
    	if(!checkLogLevel(LOGLEVEL_FINER)) return;

        if (args != null && args.length > 0){
            msg = String.format(msg, args);
        }
        if (logPrinter != null){
            logPrinter.logMessageLine(LOGLEVEL_FINER, msg);
        }
        else {
            System.out.println("Logger-finer: " + msg);
        }
    }
    
    /**
     * Logt eine Nachricht mit dem Loglevel FINE
     * 
     * @param msg Nachricht
     * @param args Optionale Argumente
     */
    public static void fine(String msg, Object... args) {
    	if(!checkLogLevel(LOGLEVEL_FINE)) return;

        if (args != null && args.length > 0){
            msg = String.format(msg, args);
        }
        if (logPrinter != null){
            logPrinter.logMessageLine(LOGLEVEL_FINE, msg);
        }
        else {
            System.out.println("Logger-fine: " + msg);
        }
    }
    
    /**
     * Logt eine Nachricht mit dem Loglevel CONFIG
     * 
     * @param msg Nachricht
     * @param args Optionale Argumente
     */
    public static void config(String msg, Object... args) {
    	if(!checkLogLevel(LOGLEVEL_CONFIG)) return;

        if (args != null && args.length > 0){
            msg = String.format(msg, args);
        }
        if (logPrinter != null){
            logPrinter.logMessageLine(LOGLEVEL_CONFIG, msg);
        }
        else {
            System.out.println("Logger-config: " + msg);
        }
    }
    
    /**
     * Logt eine Nachricht mit dem Loglevel INFO
     * 
     * @param msg Nachricht
     * @param args Optionale Argumente
     */
    public static void info(String msg, Object... args) {
    	if(!checkLogLevel(LOGLEVEL_INFO)) return;

        if (args != null && args.length > 0){
            msg = String.format(msg, args);
        }
        if (logPrinter != null){
            logPrinter.logMessageLine(LOGLEVEL_INFO, msg);
        }
        else {
            System.out.println("Logger-info: " + msg);
        }
    }
    
    /**
     * Logt eine Nachricht mit dem Loglevel WARNING. Bei gesetzem teeLogPrinter wird die Nachricht dort
     * zusätzlich ausgegeben.
     * 
     * @param msg Nachricht
     * @param args Optionale Argumente
     */
    public static void warning(String msg, Object... args) {
    	if(!checkLogLevel(LOGLEVEL_WARNING)) return;

        if (args != null && args.length > 0){
            msg = String.format(msg, args);
        }
        // The tee printer is written first and independently of logPrinter. With a tee set and no
        // main printer, the message reaches both the tee and the console.
        if (teeLogPrinter != null){
            teeLogPrinter.logMessageLine(LOGLEVEL_WARNING, msg);
        }
        if (logPrinter != null){
            logPrinter.logMessageLine(LOGLEVEL_WARNING, msg);
        }
        else {
            System.out.println("Logger-warning: " + msg);
        }
    }
    
    /**
     * Logt eine Nachricht mit dem Loglevel SEVERE. Bei gesetzem teeLogPrinter wird die Nachricht dort
     * zusätzlich ausgegeben.
     * 
     * @param msg Nachricht
     * @param args Optionale Argumente
     */
    public static void severe(String msg, Object... args) {
    	if(!checkLogLevel(LOGLEVEL_SEVERE)) return;

        if (args != null && args.length > 0){
            msg = String.format(msg, args);
        }
        // Same tee ordering as warning: the tee receives the message even when the console
        // fallback is used.
        if (teeLogPrinter != null){
            teeLogPrinter.logMessageLine(LOGLEVEL_SEVERE, msg);
        }
        if (logPrinter != null){
            logPrinter.logMessageLine(LOGLEVEL_SEVERE, msg);
        }
        else {
            System.out.println("Logger-severe: " + msg);
        }
    }

}
