/*
 * Progress callback taking a current count, a maximum and a message; NOP is a shared instance that
 * ignores every update.
 */
package de.tellara.kup.util;

public interface ProgressListener {
    static final ProgressListener NOP = new ProgressListener() {
        @Override
        public void progressUpdate(int anActSize, int aMaxSize, String aMessage) {
        }
    };

    void progressUpdate(int anActSize, int aMaxSize, String aMessage);
}
