/*
 * Ties the user include-path modifier to the C30 option "extra-include-directories" by passing
 * both strings to its superclass.
 */
package com.microchip.mplab.nbide.toolchainXC16;

import com.microchip.mplab.nbide.embedded.makeproject.spi.configurations.UserIncludeModifier;

/**
 * Modify user include paths for C30
 */
public class XC16UserIncludeModifier extends UserIncludeModifier {

    public XC16UserIncludeModifier() {
        super("C30", "extra-include-directories");
    }
}
