/*
 * Passes the include provider's constants to the superclass, so both target the same option id and
 * "extra-include-directories" property.
 */
package com.microchip.mplab.nbide.toolchainhitech;

import com.microchip.mplab.nbide.embedded.makeproject.spi.configurations.UserIncludeModifier;

public class PICC18UserIncludeModifier extends UserIncludeModifier {

    public PICC18UserIncludeModifier() {
        super(PICC18UserIncludeProvider.OPT_ID,  PICC18UserIncludeProvider.OPT_PROP);
    }
}
