/*
 * Returns a fixed relative path to the compiler's PDF manual; the caller resolves its base.
 */
package com.microchip.mplab.nbide.toolchainhitech;

import com.microchip.mplab.nbide.embedded.spi.HelpFileProvider;

public class PICC18HelpFileProvider  implements HelpFileProvider {
    @Override
    public String getHelpFile() {
        return "../docs/manual.pdf";
    }
}
