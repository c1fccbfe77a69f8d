/*
 * Supplies the toolchain's help page as a fixed relative path to an HTML readme.
 */
package com.microchip.mplab.nbide.toolchainC32;

import com.microchip.mplab.nbide.embedded.spi.HelpFileProvider;

public class C32HelpFileProvider implements HelpFileProvider {

    @Override
    public String getHelpFile() {
        return "../doc/README.html";
    }
    
}
