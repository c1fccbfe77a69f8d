/*
 * Analog parameter codes, grouped by high nibble: 0x0_ for the three base readings, 0x1_ for the
 * A/B channel pairs and the two measurements, then 0x20 and 0x30 standing alone.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.jtagice3housekeepingprotocol;

public final class Jtagice3HousekeepingAnalogContextParameters {

    public static final int HOUSEKEEPING_ANALOG_VTREF               = 0x00;
    public static final int HOUSEKEEPING_ANALOG_VTG_BUF             = 0x01;
    public static final int HOUSEKEEPING_ANALOG_VUSB                = 0x02;

    /**
     * Each channel takes a current code followed by its voltage code one higher, so A is 0x10/0x11
     * and B is 0x12/0x13.
     */
    public static final int HOUSEKEEPING_ANALOG_A_CURRENT           = 0x10;
    public static final int HOUSEKEEPING_ANALOG_A_VOLTAGE           = 0x11;

    public static final int HOUSEKEEPING_ANALOG_B_CURRENT           = 0x12;
    public static final int HOUSEKEEPING_ANALOG_B_VOLTAGE           = 0x13;

    public static final int HOUSEKEEPING_TSUP_VOLTAGE_MEAS          = 0x14;
    public static final int HOUSEKEEPING_USB_VOLTAGE_MEAS           = 0x15;
    public static final int HOUSEKEEPING_TSUP_VOLTAGE               = 0x20;

    public static final int HOUSEKEEPING_ANALOG_STATUS              = 0x30;

}
