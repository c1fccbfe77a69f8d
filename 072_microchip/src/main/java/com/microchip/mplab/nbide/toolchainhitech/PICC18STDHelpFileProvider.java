/*
 * Points help requests at a fixed relative path to the PDF manual, with no lookup or existence
 * check.
 */
package com.microchip.mplab.nbide.toolchainhitech;

import com.microchip.mplab.nbide.embedded.spi.HelpFileProvider;

public class PICC18STDHelpFileProvider implements HelpFileProvider {

    public String getHelpFile() {
        return "../docs/manual.pdf"; // NOI18N
    }
}
