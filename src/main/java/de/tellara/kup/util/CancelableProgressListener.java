/*
 * Extends ProgressListener with a query telling a job whether to cancel.
 */
package de.tellara.kup.util;

public interface CancelableProgressListener extends ProgressListener {

	/**
	 * gibt an, ob der Job abgebrochen werden soll
	 * @return cancel?
	 */
	public boolean isProgressCanceled();
}
