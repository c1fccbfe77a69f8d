/*
 * Eight consecutive int codes, 0x00 through 0x07 with no gaps, each naming one diagnostic item;
 * being static final ints, they are compile-time constants copied into any class that reads them.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.jtagice3housekeepingprotocol;

public final class Jtagice3DiagnosticsParameters {
    public static final int HOUSEKEEPING_DIAGNOSTICS_RESET_CAUSE = 0x00;
    public static final int HOUSEKEEPING_DIAGNOSTICS_BOD_CTRL = 0x01;
    public static final int HOUSEKEEPING_HOST_ID = 0x02;
    public static final int HOUSEKEEPING_HOST_REV = 0x03;
    public static final int HOUSEKEEPING_MODULE_VER_JTAG = 0x04;
    public static final int HOUSEKEEPING_MODULE_VER_AW = 0x05;
    public static final int HOUSEKEEPING_DIAGNOSTICS_CPU_CLK = 0x06;
    public static final int HOUSEKEEPING_BOOTLOADER_FINGERPRINT = 0x07;
}
