/*
 * Registers the "preprocessor-macros" property of the "HI-TECH-COMP" option set as the user define
 * list; the matching modifier reads these same constants.
 */
package com.microchip.mplab.nbide.toolchainhitech;

import com.microchip.mplab.nbide.embedded.makeproject.spi.configurations.UserDefineProvider;

public class PICCUserDefineProvider extends UserDefineProvider {

    public static final String OPT_ID = "HI-TECH-COMP";
    public static final String OPT_PROP = "preprocessor-macros";

    public PICCUserDefineProvider() {
        super(OPT_ID,OPT_PROP);
    }

}
