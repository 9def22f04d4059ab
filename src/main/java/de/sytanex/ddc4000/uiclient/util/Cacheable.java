/*
 * A cache element that reports its size and frees its resources on dispose.
 */
package de.sytanex.ddc4000.uiclient.util;

/*
 * Cacheable
 * 
 * Cachable Interface 
 */
public interface Cacheable extends NamedObject {

    int getSize();

    void dispose();

}
