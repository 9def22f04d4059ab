/*
 * Receives log messages tagged with an int level, through two methods.
 */
package de.tellara.kup.util;

public interface LogPrinter {
	public void logMessage(int aLevel, String aMessage);
	public void logMessageLine(int aLevel, String aMessage);
}
