/*
 * Two USB-context parameter codes: 0x00 for the maximum read and 0x01 for the maximum write.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.avr32genericprotocol;

public final class Avr32GenericUsbContextParameters {

    public static final int AVR32_USB_MAX_READ = 0x00;
    public static final int AVR32_USB_MAX_WRITE = 0x01;

}
