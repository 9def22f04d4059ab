package de.tellara.kup.util;

/**
 * An object that is disposed upon request
 *
 */
public interface ExternalDisposable extends Disposable {

    /**
     * Dispose this object. After the method terminates, method
     * isDisposed() will return true;
     */
    public void dispose();
}
