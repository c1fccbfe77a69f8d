/*
 * Fetches the device-file read failure message from this package's resource bundle through
 * NbBundle, filling in the device name.
 */
package com.microchip.mplab.mdbcore.RI4Tool.families;

import org.openide.util.NbBundle;

class Bundle {

    static String Exception_FailedToReadATDFFileForDevice(Object Device_name) {
        return NbBundle.getMessage(Bundle.class, "Exception_FailedToReadATDFFileForDevice", Device_name);
    }

    private void Bundle() {
    }
}
