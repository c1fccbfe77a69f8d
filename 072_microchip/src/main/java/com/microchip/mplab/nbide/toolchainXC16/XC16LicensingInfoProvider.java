/*
 * Retrieves XC16 license information by passing the bin path and the fixed id "xc16" to the shared
 * retriever.
 */
package com.microchip.mplab.nbide.toolchainXC16;

import com.microchip.mplab.nbide.toolchainCommon.icon.license.LicenseInfoRetriever;

public class XC16LicensingInfoProvider extends LicenseInfoRetriever {

    public XC16LicensingInfoProvider(String pathToBin, String toolchainID) {
        super(pathToBin, "xc16");
    }
}
