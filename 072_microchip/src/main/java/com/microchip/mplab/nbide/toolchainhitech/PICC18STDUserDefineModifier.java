/*
 * Passes the define provider's option id and property to the superclass, so the modifier and
 * provider work on the same "preprocessor-macros" property.
 */
package com.microchip.mplab.nbide.toolchainhitech;

import com.microchip.mplab.nbide.embedded.makeproject.spi.configurations.UserDefineModifier;

public class PICC18STDUserDefineModifier extends UserDefineModifier {

    public PICC18STDUserDefineModifier() {
        super(PICC18STDUserDefineProvider.OPT_ID, PICC18STDUserDefineProvider.OPT_PROP);
    }
}
