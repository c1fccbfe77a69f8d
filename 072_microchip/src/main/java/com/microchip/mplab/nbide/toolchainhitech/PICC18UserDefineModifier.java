/*
 * Passes the define provider's option id and property to the superclass, so the modifier and
 * provider work on the same "preprocessor-macros" property.
 */
package com.microchip.mplab.nbide.toolchainhitech;

import com.microchip.mplab.nbide.embedded.makeproject.spi.configurations.UserDefineModifier;

public class PICC18UserDefineModifier extends UserDefineModifier {

    public PICC18UserDefineModifier() {
        super(PICC18UserDefineProvider.OPT_ID, PICC18UserDefineProvider.OPT_PROP);
    }
}
