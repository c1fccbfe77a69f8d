/*
 * Builds a license information retriever for the given binary path, always with the id "xc8".
 */
package com.microchip.mplab.nbide.toolchainXC8;

import com.microchip.mplab.nbide.toolchainCommon.icon.license.LicenseInfoRetriever;

public class XC8LicensingInfoProvider extends LicenseInfoRetriever {
    public XC8LicensingInfoProvider(final String pathToBin, String toolchainID) {
        super(pathToBin, "xc8");
    }
}
