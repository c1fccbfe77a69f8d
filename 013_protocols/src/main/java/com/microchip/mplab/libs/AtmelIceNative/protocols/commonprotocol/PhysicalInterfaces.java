/*
 * Integer codes naming physical interfaces, held as constants in a final class with no state or
 * methods.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.commonprotocol;

public final class PhysicalInterfaces {

    public static final int PHYSICAL_INTERFACE_NONE = 0;
    public static final int PHYSICAL_INTERFACE_ISP = 1;
    public static final int PHYSICAL_INTERFACE_PP = 2;
    public static final int PHYSICAL_INTERFACE_HVSP = 3;
    public static final int PHYSICAL_INTERFACE_JTAG = 4;
    public static final int PHYSICAL_INTERFACE_DEBUGWIRE = 5;
    public static final int PHYSICAL_INTERFACE_PDI = 6;
    public static final int PHYSICAL_INTERFACE_AWIRE = 7;
    public static final int PHYSICAL_INTERFACE_PDI_1W = 8;
    /**
     * Codes 9 and 10 are unassigned here, so TPI jumps from 8 to 11; code that assumes a dense
     * range starting at 0 would misread it.
     */
    public static final int PHYSICAL_INTERFACE_TPI = 11;
}
