/*
 * Binds the shared user-include provider to the C32 id and its extra-include-directories property;
 * OPT_ID and OPT_PROP expose the same two values as public constants.
 */
package com.microchip.mplab.nbide.toolchainC32;

import com.microchip.mplab.nbide.embedded.makeproject.spi.configurations.UserIncludeProvider;

public class C32UserIncludeProvider extends UserIncludeProvider {
    public static final String OPT_ID = "C32";
    public static final String OPT_PROP = "extra-include-directories";
     public C32UserIncludeProvider() {
         super("C32", "extra-include-directories");
     }
}
