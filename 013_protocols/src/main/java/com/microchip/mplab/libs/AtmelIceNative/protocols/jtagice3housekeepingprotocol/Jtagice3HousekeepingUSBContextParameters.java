/*
 * USB parameter codes: maximum read and write sizes at 0x00/0x01 and endpoint sizes at 0x10/0x11.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.jtagice3housekeepingprotocol;

public final class Jtagice3HousekeepingUSBContextParameters {
    public static final int HOUSEKEEPING_USB_MAX_READ = 0x00;
    public static final int HOUSEKEEPING_USB_MAX_WRITE = 0x01;
    public static final int HOUSEKEEPING_USB_EP_SIZE_HID = 0x10;
    public static final int HOUSEKEEPING_USB_EP_SIZE_CDC = 0x11;
}
