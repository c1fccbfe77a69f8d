package com.microchip.mplab.nbide.toolchainXC16;

import com.microchip.mplab.nbide.embedded.makeproject.spi.configurations.UserDefineModifier;

/**
 * Modify preprocessor definitions for C30
 * through the option C30:preprocessor-macros
 */
public class XC16UserDefineModifier extends UserDefineModifier {

    /**
     * Edits the same option the matching provider reads.
     */
    public XC16UserDefineModifier() {
        super(XC16UserDefineProvider.OPT_ID, XC16UserDefineProvider.OPT_PROP);
    }
}
