/*
 * An object identified by a name, which the cache and the homes key on.
 */
package de.sytanex.ddc4000.uiclient.util;

/**
 * NamedObject
 * 
 * this Interface defines a Object with  a name.
 */
public interface NamedObject {

    String getName();

}
