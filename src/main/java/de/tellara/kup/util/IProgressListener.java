/*
 * Callback for long operations: progressMessage names the current step and progressWorked reports
 * increments. NOP serves callers that want no progress reports.
 */
package de.tellara.kup.util;

public interface IProgressListener {
	
	/** Dummy listener, does nothing */
	public static final IProgressListener NOP = new IProgressListener() {
		@Override
		public void progressMessage(String aMessage) {
		}

		@Override
		public void progressWorked(int anIncrement) {
		}
	};
	
	
	/**
	 * Set the current procedure task.
	 * @param aMessage Message describing the current total work step.
	 */
	public void progressMessage(String aMessage);
	
	
	/**
	 * Set the current work progress.
	 * @param anIncrement Increment for the progress
	 */
	public void progressWorked(int anIncrement);
}
