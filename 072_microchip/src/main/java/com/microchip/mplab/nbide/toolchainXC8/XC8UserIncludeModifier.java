/*
 * Registers an XC8 UserIncludeModifier built from the include provider's constants, so both act on
 * one "extra-include-directories" property.
 */
package com.microchip.mplab.nbide.toolchainXC8;

import com.microchip.mplab.nbide.embedded.makeproject.spi.configurations.UserIncludeModifier;

import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service=UserIncludeModifier.class)
public class XC8UserIncludeModifier extends UserIncludeModifier {

    public XC8UserIncludeModifier() {
        super(XC8UserIncludeProvider.OPT_ID, XC8UserIncludeProvider.OPT_PROP);
    }
}
