/*
 * Returns a fixed relative path to the master HTML index page as the toolchain's help file.
 */
package com.microchip.mplab.nbide.toolchainASM30;

import com.microchip.mplab.nbide.embedded.spi.HelpFileProvider;

public class ASM30HelpFileProvider implements HelpFileProvider {
    @Override
    public String getHelpFile() {
        return "../docs/C30MasterIndex.htm"; //NOI18N
    }
}
