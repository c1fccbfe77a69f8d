/*
 * Supplies the dsPIC compiler manual's location as a path relative to the toolchain.
 */
package com.microchip.mplab.nbide.toolchainhitech;

import com.microchip.mplab.nbide.embedded.spi.HelpFileProvider;

public class DSPICCHelpFileProvider implements HelpFileProvider {

    @Override
    public String getHelpFile() {
        return "../docs/manual.pdf"; // NOI18N
    }
}
