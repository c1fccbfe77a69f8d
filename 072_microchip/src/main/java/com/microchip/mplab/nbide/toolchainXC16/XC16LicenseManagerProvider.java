/*
 * Sets up the shared license manager for "xc16", with roaming eligibility decided by a predicate
 * built from "XC16" and "1.10".
 */
package com.microchip.mplab.nbide.toolchainXC16;

import com.microchip.mplab.nbide.toolchainCommon.XCLicenseManagerProvider;
import com.microchip.mplab.nbide.toolchainCommon.predicate.CompilerIsEligibleForRoamingPredicate;

public class XC16LicenseManagerProvider extends XCLicenseManagerProvider {

    public XC16LicenseManagerProvider() {
        super("xc16", new CompilerIsEligibleForRoamingPredicate("XC16", "1.10"));
    }
}
