/*
 * Registers a user-define modifier for the same tool ID and option property as
 * DSPICCUserDefineProvider.
 */
package com.microchip.mplab.nbide.toolchainhitech;

import com.microchip.mplab.nbide.embedded.makeproject.spi.configurations.UserDefineModifier;

public class DSPICCUserDefineModifier extends UserDefineModifier {

    public DSPICCUserDefineModifier() {
        super(DSPICCUserDefineProvider.OPT_ID, DSPICCUserDefineProvider.OPT_PROP);
    }
}
