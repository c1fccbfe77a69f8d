/*
 * Reuses C30UserIncludeProvider's constants, so the modifier and the provider target the same C30
 * extra-include-directories option.
 */
package com.microchip.mplab.nbide.toolchainC30;

import com.microchip.mplab.nbide.embedded.makeproject.spi.configurations.UserIncludeModifier;

public class C30UserIncludeModifier extends UserIncludeModifier {
    public C30UserIncludeModifier() {
        super(C30UserIncludeProvider.OPT_ID, C30UserIncludeProvider.OPT_PROP);
    }
}
