/*
 * Binds the shared user-define modifier to the C32 id and its preprocessor-macros property.
 */
package com.microchip.mplab.nbide.toolchainC32;

import com.microchip.mplab.nbide.embedded.makeproject.spi.configurations.UserDefineModifier;

public class C32UserDefineModifier extends UserDefineModifier {
    public C32UserDefineModifier() {
        super("C32", "preprocessor-macros");
    }
}
