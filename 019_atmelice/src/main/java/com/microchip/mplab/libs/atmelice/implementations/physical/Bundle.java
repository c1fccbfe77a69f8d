/*
 * Looks up localized message patterns by key from this package's resource bundle through NbBundle
 * and fills in the given argument.
 */
package com.microchip.mplab.libs.atmelice.implementations.physical;

import org.openide.util.NbBundle;

/**
 * Provides bundle loaded messages to Java functional calls.
 */
class Bundle {

    /**
     * Used by the JTAG interface when the resolved variant has no clock parameter; the argument is
     * that variant number.
     */
    static String CanNotSetJTAGInterfaceClockForVariant(Object Device_variant_number_from_EDBG_Physical_Context) {
        return NbBundle.getMessage(Bundle.class, "CanNotSetJTAGInterfaceClockForVariant", Device_variant_number_from_EDBG_Physical_Context);
    }

    static String InvalidModeForFunction(Object Name_of_mode) {
        return NbBundle.getMessage(Bundle.class, "InvalidModeForFunction", Name_of_mode);
    }

    static String NoDeviceContextSet() {
        return NbBundle.getMessage(Bundle.class, "NoDeviceContextSet");
    }

    private void Bundle() {
    }
}
