/*
 * Registers the XC8 UserIncludeProvider, which takes user include directories from the
 * "extra-include-directories" property of the "HI-TECH-COMP" compiler option.
 */
package com.microchip.mplab.nbide.toolchainXC8;

import com.microchip.mplab.nbide.embedded.makeproject.spi.configurations.UserIncludeProvider;

import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = UserIncludeProvider.class)
public class XC8UserIncludeProvider extends UserIncludeProvider {

    public static final String OPT_ID = "HI-TECH-COMP";
    public static final String OPT_PROP = "extra-include-directories";

    public XC8UserIncludeProvider() {
        super(OPT_ID, OPT_PROP);
    }
}
