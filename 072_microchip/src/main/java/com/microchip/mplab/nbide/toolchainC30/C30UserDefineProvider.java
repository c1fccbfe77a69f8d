/*
 * Binds the inherited user-define provider to the preprocessor-macros property of the C30 option
 * set. The constants are public so that the modifier can share them.
 */
package com.microchip.mplab.nbide.toolchainC30;

import com.microchip.mplab.nbide.embedded.makeproject.spi.configurations.UserDefineProvider;

public class C30UserDefineProvider extends UserDefineProvider {

    public static final String OPT_ID = "C30"; // NOI18N
    public static final String OPT_PROP = "preprocessor-macros"; // NOI18N

    public C30UserDefineProvider() {
        super(OPT_ID, OPT_PROP);
    }

}
