/*
 * Registers the XC8 toolchain with the shared license manager base class under the id "xc8", using
 * a roaming-eligibility predicate built from "XC8" and "1.10".
 */
package com.microchip.mplab.nbide.toolchainXC8;

import com.microchip.mplab.nbide.toolchainCommon.XCLicenseManagerProvider;
import com.microchip.mplab.nbide.toolchainCommon.predicate.CompilerIsEligibleForRoamingPredicate;

/**
 * Implementation of XCLicenseManagerProvider service for the XC8 toolchain.
 */
public class XC8LicenseManagerProvider extends XCLicenseManagerProvider {

    public XC8LicenseManagerProvider() {
        super("xc8", new CompilerIsEligibleForRoamingPredicate("XC8",  "1.10"));
    }
}
