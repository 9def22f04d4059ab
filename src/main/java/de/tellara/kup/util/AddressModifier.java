/*
 * Defines a hook that rewrites an address string for a given source object; NOP returns the
 * address unchanged.
 */
package de.tellara.kup.util;

public interface AddressModifier
{
    String modifyAddress(Object aSource, String anAddress);


    static AddressModifier NOP =
        new AddressModifier()
        {
            public String modifyAddress(Object aSource, String anAddress)
            {
                return anAddress;
            }
        };
}
