/*
 * Binds the shared user-define provider to the C32 id and its preprocessor-macros property; OPT_ID
 * and OPT_PROP expose the same two values as public constants.
 */
package com.microchip.mplab.nbide.toolchainC32;

import com.microchip.mplab.nbide.embedded.makeproject.spi.configurations.UserDefineProvider;

public class C32UserDefineProvider extends UserDefineProvider {
    public static final String OPT_ID = "C32";
    public static final String OPT_PROP = "preprocessor-macros";
     public C32UserDefineProvider() {
         super("C32", "preprocessor-macros");
     }
}
