/*
 * Unchecked IllegalStateException signalling that something is already full, with a default or a
 * caller-supplied message.
 */
package de.tellara.kup.util;

/**
 * Bereits gefuellt, daher kann keine weitere Operation durchgefuehrt werden.
 */
public class CapacityExceedsException extends IllegalStateException {

	public CapacityExceedsException() {
		super("capacity exceeds");
	}

	public CapacityExceedsException(String message) {
		super(message);
	}

}
