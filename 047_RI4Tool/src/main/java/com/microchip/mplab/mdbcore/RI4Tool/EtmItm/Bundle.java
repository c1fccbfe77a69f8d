/*
 * Formats the localized ItmBaudRate message from the calculated prescaler, the resulting baud rate
 * and the requested baud rate.
 */
package com.microchip.mplab.mdbcore.RI4Tool.EtmItm;

import org.openide.util.NbBundle;

class Bundle {

    static String ItmBaudRate(Object Calculated_prescaler_value, Object Calculated_baud_value, Object Requested_baud_value) {
        return NbBundle.getMessage(Bundle.class, "ItmBaudRate", Calculated_prescaler_value, Calculated_baud_value, Requested_baud_value);
    }

    private void Bundle() {
    }
}
