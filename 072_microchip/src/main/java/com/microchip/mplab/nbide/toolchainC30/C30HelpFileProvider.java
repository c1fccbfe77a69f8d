package com.microchip.mplab.nbide.toolchainC30;

import com.microchip.mplab.nbide.embedded.spi.HelpFileProvider;

/**
 * Returns the path to the master index help file for C30.
 */
public class C30HelpFileProvider implements HelpFileProvider {

    @Override
    public String getHelpFile() {
        // Relative path, resolved by the caller.
        return "../docs/C30MasterIndex.htm"; // NOI18N
    }
    
}
