/*
 * Reuses C30UserDefineProvider's constants, so the modifier and the provider target the same C30
 * preprocessor-macros option.
 */
package com.microchip.mplab.nbide.toolchainC30;

import com.microchip.mplab.nbide.embedded.makeproject.spi.configurations.UserDefineModifier;

public class C30UserDefineModifier extends UserDefineModifier {
    public C30UserDefineModifier() {
        super(C30UserDefineProvider.OPT_ID, C30UserDefineProvider.OPT_PROP);
    }
}
