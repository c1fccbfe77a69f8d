/*
 * Supplies a fixed relative path to a PDF manual as this toolchain's help file.
 */
package com.microchip.mplab.nbide.toolchainhitech;

import com.microchip.mplab.nbide.embedded.spi.HelpFileProvider;

public class PICC32HelpFileProvider implements HelpFileProvider {

    @Override
    public String getHelpFile() {
        return "../docs/manual.pdf"; // NOI18N
    }
}
