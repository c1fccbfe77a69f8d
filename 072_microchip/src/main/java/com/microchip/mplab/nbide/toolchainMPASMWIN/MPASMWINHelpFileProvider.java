package com.microchip.mplab.nbide.toolchainMPASMWIN;

import com.microchip.mplab.nbide.embedded.spi.HelpFileProvider;

public class MPASMWINHelpFileProvider implements HelpFileProvider {

    @Override
    public String getHelpFile() {
        // Help page name, not a user-facing string.
        return "MPASMXMasterIndex.htm"; //NOI18N: do not search for i18n
    }
}
