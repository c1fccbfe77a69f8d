/*
 * Provides user include directories by tying the HI-TECH-COMP tool ID to its
 * extra-include-directories option property.
 */
package com.microchip.mplab.nbide.toolchainhitech;

import com.microchip.mplab.nbide.embedded.makeproject.spi.configurations.UserIncludeProvider;

public class DSPICCUserIncludeProvider extends UserIncludeProvider {

    public static final String OPT_ID = "HI-TECH-COMP";
    public static final String OPT_PROP = "extra-include-directories";

    public DSPICCUserIncludeProvider() {
        super(OPT_ID, OPT_PROP);
    }
}
