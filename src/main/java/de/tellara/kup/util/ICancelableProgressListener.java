/*
 * Progress listener that long operations can poll so they stop early when the user cancels.
 */
package de.tellara.kup.util;

public interface ICancelableProgressListener extends IProgressListener {

	/**
	 * Check if the progress procedure is canceled.
	 * @return Returns {@code true} if the user canceled the operation.
	 */
	public boolean isProgressCanceled();
}
