/*
 * Registers "extra-include-directories" in the "HI-TECH-COMP" option set as the user include path
 * list; the matching modifier reuses these constants.
 */
package com.microchip.mplab.nbide.toolchainhitech;

import com.microchip.mplab.nbide.embedded.makeproject.spi.configurations.UserIncludeProvider;

public class PICCUserIncludeProvider extends UserIncludeProvider {

    public static final String OPT_ID = "HI-TECH-COMP";
    public static final String OPT_PROP = "extra-include-directories";

    public PICCUserIncludeProvider() {
        super(OPT_ID,OPT_PROP);
    }

}
