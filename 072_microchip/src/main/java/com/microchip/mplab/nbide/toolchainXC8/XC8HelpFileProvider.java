package com.microchip.mplab.nbide.toolchainXC8;

import com.microchip.mplab.nbide.embedded.spi.HelpFileProvider;

/**
 * A provider for the XC8 help file
 *
 */
public class XC8HelpFileProvider implements HelpFileProvider {

    @Override
    public String getHelpFile() {
        // The path is relative, not absolute.
        return "../docs/XC8MasterIndex.htm";
    }

}
