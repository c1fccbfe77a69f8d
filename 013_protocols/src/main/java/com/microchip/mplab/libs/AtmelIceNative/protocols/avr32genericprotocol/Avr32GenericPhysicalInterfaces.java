/*
 * Integer codes for the physical debug interfaces; the values 0x00, 0x04 and 0x07 are not
 * contiguous, so don't treat them as a range.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.avr32genericprotocol;

public final class Avr32GenericPhysicalInterfaces {

    public static final int AVR32_PHYSICAL_INTERFACE_NONE = 0x00;
    public static final int AVR32_PHYSICAL_INTERFACE_JTAG = 0x04;
    public static final int AVR32_PHYSICAL_INTERFACE_AWIRE = 0x07;
}
