/*
 * Passes the include provider's constants to the superclass, so both target the same option id and
 * "extra-include-directories" property.
 */
package com.microchip.mplab.nbide.toolchainhitech;

import com.microchip.mplab.nbide.embedded.makeproject.spi.configurations.UserIncludeModifier;

public class PICC18STDUserIncludeModifier extends UserIncludeModifier {

    public PICC18STDUserIncludeModifier() {
        super(PICC18STDUserIncludeProvider.OPT_ID,  PICC18STDUserIncludeProvider.OPT_PROP);
    }
}
