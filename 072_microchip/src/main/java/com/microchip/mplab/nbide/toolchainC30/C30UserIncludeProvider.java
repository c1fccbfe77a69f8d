/*
 * Binds the inherited user-include provider to the extra-include-directories property of the C30
 * option set. The constants are public so that the modifier can share them.
 */
package com.microchip.mplab.nbide.toolchainC30;

import com.microchip.mplab.nbide.embedded.makeproject.spi.configurations.UserIncludeProvider;

public class C30UserIncludeProvider extends UserIncludeProvider {

    public static final String OPT_ID = "C30"; // NOI18N
    public static final String OPT_PROP = "extra-include-directories"; // NOI18N

    public C30UserIncludeProvider() {
        super(OPT_ID, OPT_PROP);
    }

}
