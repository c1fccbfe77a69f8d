/*
 * Hands the superclass the "HI-TECH-COMP" option id and the "extra-include-directories" property
 * name; PICC18UserIncludeModifier reads these constants.
 */
package com.microchip.mplab.nbide.toolchainhitech;

import com.microchip.mplab.nbide.embedded.makeproject.spi.configurations.UserIncludeProvider;

public class PICC18UserIncludeProvider extends UserIncludeProvider {

    public final static String OPT_ID = "HI-TECH-COMP";
    public final static String OPT_PROP = "extra-include-directories";

    public PICC18UserIncludeProvider() {
        super(OPT_ID, OPT_PROP);
    }
}
