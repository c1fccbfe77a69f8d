package com.microchip.mplab.nbide.toolchainXC16;

import com.microchip.mplab.nbide.embedded.makeproject.spi.configurations.UserIncludeProvider;

//user include directories provider for the XC16 ("C30") compiler options
public class XC16UserIncludeProvider extends UserIncludeProvider{

    public final static String OPT_ID = "C30";
    public final static String OPT_PROP = "extra-include-directories";

    public XC16UserIncludeProvider() {
        // Passes the compiler option id and the property that holds extra include directories to
        // the base provider.
        super(OPT_ID,OPT_PROP);
    }
}
