/*
 * Configuration parameter codes, grouped by which part they describe: 0x00 to 0x0A for the main
 * firmware, build and bootloader, 0x10 to 0x12 for the FPGA and 0x20 to 0x22 for the auxiliary
 * MCU.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.jtagice3housekeepingprotocol;

public final class Jtagice3HousekeepingConfigContextParameters {
    public static final int HOUSEKEEPING_CONFIG_HWREV = 0x00;
    public static final int HOUSEKEEPING_CONFIG_FWREV_MAJ = 0x01;
    public static final int HOUSEKEEPING_CONFIG_FWREV_MIN = 0x02;
    public static final int HOUSEKEEPING_CONFIG_BUILD = 0x03;
    /**
     * No code is named for 0x04, so CHIP follows BUILD at 0x05.
     */
    public static final int HOUSEKEEPING_CONFIG_CHIP = 0x05;
    public static final int HOUSEKEEPING_CONFIG_BLDR_MAJ = 0x06;
    public static final int HOUSEKEEPING_CONFIG_BLDR_MIN = 0x07;
    public static final int HOUSEKEEPING_CONFIG_DEBUG_BUILD = 0x08;
    public static final int HOUSEKEEPING_CONFIG_FIRMWARE_IMAGE = 0x09;
    public static final int HOUSEKEEPING_CONFIG_BLDR_REV = 0x0A;

    /**
     * The FPGA block repeats the major, minor, revision order at 0x10, 0x11, 0x12.
     */
    public static final int HOUSEKEEPING_CONFIG_FPGA_FW_MAJ = 0x10;
    public static final int HOUSEKEEPING_CONFIG_FPGA_FW_MIN = 0x11;
    public static final int HOUSEKEEPING_CONFIG_FPGA_FW_REV = 0x12;

    /**
     * The auxiliary MCU block uses the same order offset by 0x10 from the FPGA block, 0x20 to
     * 0x22.
     */
    public static final int HOUSEKEEPING_CONFIG_AUX_MCU_FW_MAJ = 0x20;
    public static final int HOUSEKEEPING_CONFIG_AUX_MCU_FW_MIN = 0x21;
    public static final int HOUSEKEEPING_CONFIG_AUX_MCU_FW_REV = 0x22;
}
