/*
 * Registers an XC8 UserDefineModifier built from the provider's constants, so both act on the same
 * "define-macros" option property.
 */
package com.microchip.mplab.nbide.toolchainXC8;

import com.microchip.mplab.nbide.embedded.makeproject.spi.configurations.UserDefineModifier;

import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service=UserDefineModifier.class)
public class XC8UserDefineModifier extends UserDefineModifier {

    public XC8UserDefineModifier() {
        super(XC8UserDefineProvider.OPT_ID, XC8UserDefineProvider.OPT_PROP);
    }
}
