/*
 * Hands the superclass the "HI-TECH-COMP" option id and the "preprocessor-macros" property name;
 * PICC18UserDefineModifier reuses both constants.
 */
package com.microchip.mplab.nbide.toolchainhitech;

import com.microchip.mplab.nbide.embedded.makeproject.spi.configurations.UserDefineProvider;

public class PICC18UserDefineProvider extends UserDefineProvider {

    public final static String OPT_ID = "HI-TECH-COMP";
    public final static String OPT_PROP = "preprocessor-macros";

    public PICC18UserDefineProvider() {
        super(OPT_ID, OPT_PROP);
    }
}
