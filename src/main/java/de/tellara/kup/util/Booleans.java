/*
 * Holds small boolean helpers: a shared empty array and a null-aware comparison of Boolean
 * wrappers.
 */
package de.tellara.kup.util;

/**
 * Helper functions for primitive type boolean.
 */

public final class Booleans
{
    public static final boolean[] EMPTY_ARRAY = new boolean[] { };


    /**
     * Checks if Boolean objects contain the same value.
     */
    public static boolean equals(Boolean aBoolean1, Boolean aBoolean2)
    {
        // The same reference, including both null, counts as equal; exactly one null does not;
        // otherwise the values are compared.
        if(aBoolean1 == aBoolean2) {
            return true;
        }
        if(aBoolean1 == null  ||  aBoolean2 == null) {
            return false;
        }

        if(aBoolean1.booleanValue() == aBoolean2.booleanValue()) {
            return true;
        }
        else {
            return false;
        }
    }
}
