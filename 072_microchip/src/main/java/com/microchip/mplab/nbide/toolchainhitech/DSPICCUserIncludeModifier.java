/*
 * Registers a user-include modifier for the same tool ID and option property as
 * DSPICCUserIncludeProvider.
 */
package com.microchip.mplab.nbide.toolchainhitech;

import com.microchip.mplab.nbide.embedded.makeproject.spi.configurations.UserIncludeModifier;

public class DSPICCUserIncludeModifier extends UserIncludeModifier {

    public DSPICCUserIncludeModifier() {
        super(DSPICCUserIncludeProvider.OPT_ID, DSPICCUserIncludeProvider.OPT_PROP);
    }
}
