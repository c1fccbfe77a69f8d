/*
 * Registers the XC8 UserDefineProvider, which reads user macros from the "define-macros" property
 * of the "HI-TECH-COMP" option that getLicenseLevelSetting also queries.
 */
package com.microchip.mplab.nbide.toolchainXC8;

import com.microchip.mplab.nbide.embedded.makeproject.spi.configurations.UserDefineProvider;

import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = UserDefineProvider.class)
public class XC8UserDefineProvider extends UserDefineProvider {

    public static final String OPT_ID = "HI-TECH-COMP";
    public static final String OPT_PROP = "define-macros";

    public XC8UserDefineProvider() {
        super(OPT_ID, OPT_PROP);
    }
}
