/*
 * Interface for objects that offer a short description, meant to be enough where the object is
 * unique, and a fuller one for where it is not.
 */
package de.tellara.kup.util;

public interface DescribedObject {

    /**
     * Returns a short description for this object. This should be
     * sufficient in case of uniqueness.
     */
    public String getDescription();

    /**
     * Returns a full desription for this object. This should be
     * sufficient in case of non-uniqueness.
     */
    public String getFullDescription();
}
