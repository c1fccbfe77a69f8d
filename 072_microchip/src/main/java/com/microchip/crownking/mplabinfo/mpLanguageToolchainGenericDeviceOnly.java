package com.microchip.crownking.mplabinfo;

import org.w3c.dom.Document;

/**
 * The device list of a generic (third-party) compiler installation; it has the layout of
 * mpLanguageToolchainDeviceOnly.
 */
public class mpLanguageToolchainGenericDeviceOnly extends mpLanguageToolchainDeviceOnly {

    public mpLanguageToolchainGenericDeviceOnly(Document doc) {
        // Reading and caching are inherited unchanged; only the type differs.
        super(doc);
    }
}
