package de.tellara.kup.util;

/** 
 * An object that can be diposed 
 *
 */
public interface Disposable {

    /**
     * Returns true, if the object is disposed else false
     */
    public boolean isDisposed();
}
