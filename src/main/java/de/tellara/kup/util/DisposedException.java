/*
 * Unchecked exception for use on an already disposed object; its message can include the simple
 * class name of that object.
 */
package de.tellara.kup.util;

@SuppressWarnings("serial")
public class DisposedException extends IllegalStateException {

    public DisposedException() {
    	super("Object disposed");
    }
    
    public DisposedException(Object anObject) {
    	super("Object (" + anObject.getClass().getSimpleName() + ") disposed");
    }
}
