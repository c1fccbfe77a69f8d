/*
 * Licensing-info provider for PICC that only supplies the driver name "picc" to the shared base
 * class.
 */
package com.microchip.mplab.nbide.toolchainhitech;

public class PICCLicensingInfoProvider extends HitechLicensingInfoProvider {

    public PICCLicensingInfoProvider(String pathToBin, String productName) {
        super(pathToBin,productName);
    }

    @Override
    protected String driverName() {
        return "picc"; // NOI18N
    }
}
