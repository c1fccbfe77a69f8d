/*
 * Provides user preprocessor macros by tying the HI-TECH-COMP tool ID to its preprocessor-macros
 * option property.
 */
package com.microchip.mplab.nbide.toolchainhitech;

import com.microchip.mplab.nbide.embedded.makeproject.spi.configurations.UserDefineProvider;

public class DSPICCUserDefineProvider extends UserDefineProvider {
    /**
     * The same ID string is used by DSPICCUserIncludeProvider, and the modifier classes reuse
     * these constants.
     */
    public static final String OPT_ID = "HI-TECH-COMP";
    public static final String OPT_PROP = "preprocessor-macros";

    public DSPICCUserDefineProvider() {
        super(OPT_ID, OPT_PROP);
    }
}
