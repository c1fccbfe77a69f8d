/*
 * Specializes HitechLicensingInfoProvider for PICC18 by naming its driver picc18; the constructor
 * passes both arguments through unchanged.
 */
package com.microchip.mplab.nbide.toolchainhitech;

public class PICC18LicensingInfoProvider extends HitechLicensingInfoProvider {

    public PICC18LicensingInfoProvider(String pathToBin, String productName) {
        super(pathToBin, productName);
    }

    @Override
    protected String driverName() {
        return "picc18";
    }
}
