/*
 * Supplies a fixed relative path to the XC16 help index page; nothing is resolved or checked.
 */
package com.microchip.mplab.nbide.toolchainXC16;

import com.microchip.mplab.nbide.embedded.spi.HelpFileProvider;

public class XC16HelpFileProvider implements HelpFileProvider {

    public XC16HelpFileProvider() {
    }

    @Override
    public String getHelpFile() {
        return "../docs/XC16MasterIndex.htm";
    }

}
