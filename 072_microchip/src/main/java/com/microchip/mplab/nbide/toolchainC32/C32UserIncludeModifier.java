/*
 * Binds the shared user-include modifier to the C32 id and its extra-include-directories property.
 */
package com.microchip.mplab.nbide.toolchainC32;

import com.microchip.mplab.nbide.embedded.makeproject.spi.configurations.UserIncludeModifier;

public class C32UserIncludeModifier extends UserIncludeModifier{
    
    public C32UserIncludeModifier(){
        super("C32", "extra-include-directories");
    }
}
