/*
 * Lists the int command codes of the Jtagicemkii command set, one per operation: sign-on,
 * parameter set and get, memory and PC access, run control, breakpoints, JTAG scan chain, Nexus
 * and SAB access, programming mode, erase, CRC checks and self tests. Every value fits in one byte
 * and no two constants share a value, so each code maps back to exactly one name.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.jtagicemkiiprotocol;

public final class JtagicemkiiCommands {
    public static final int	CMND_SIGN_OFF = 0x00;
    public static final int	CMND_GET_SIGN_ON = 0x01;
    public static final int	CMND_SET_PARAMETER = 0x02;
    public static final int	CMND_GET_PARAMETER = 0x03;
    public static final int	CMND_WRITE_MEMORY = 0x04;
    public static final int	CMND_READ_MEMORY = 0x05;
    public static final int	CMND_WRITE_PC = 0x06;
    public static final int	CMND_READ_PC = 0x07;
    public static final int	CMND_GO = 0x08;
    public static final int	CMND_SINGLE_STEP = 0x09;
    /**
     * From here the trailing comments give the decimal form of the hex value, so 0x0a reads as 10
     * and 0x1f as 31.
     */
    public static final int	CMND_FORCED_STOP = 0x0a; // 10
    public static final int	CMND_RESET = 0x0b; // 11
    public static final int	CMND_SET_DEVICE_DESCRIPTOR = 0x0c; // 12
    public static final int CMND_ERASEPAGE_SPM = 0x0d; // 13
    public static final int CMND_FIRMWARE_UPGRADE = 0x0e; // 14
    public static final int CMND_GET_SYNC = 0x0f; // 15
    public static final int CMND_SELFTEST = 0x10; // 16
    public static final int CMND_SET_BREAK = 0x11; // 17
    public static final int CMND_GET_BREAK = 0x12; // 18
    public static final int CMND_CHIP_ERASE = 0x13; // 19
    public static final int CMND_ENTER_PROGMODE = 0x14; // 20
    public static final int CMND_LEAVE_PROGMODE = 0x15; // 21
    public static final int	CMND_SET_N_PARAMETERS = 0x16; // 22
    /**
     * This is the only line in this run without a decimal note; 0x17 is 23.
     */
    public static final int	CMND_SELECT_JTAG_SCAN_CHAIN	= 0x17;
    public static final int	CMND_WRITE_JTAG_SCAN_CHAIN = 0x18; // 24
    public static final int	CMND_READ_JTAG_SCAN_CHAIN = 0x19; // 25
    public static final int	CMND_CLR_BREAK = 0x1a; // 26
    /**
     * No constant uses 0x1B, so the codes jump from 0x1a (26) to 0x1C (28).
     */
    public static final int CMND_RUN_TO_ADDR = 0x1C; // 28
    public static final int CMND_SPI_CMD = 0x1D; // 29
    public static final int CMND_JTAG_TMS_OPERATION = 0x1E; // 30
    public static final int CMND_JTAG_TDI_TDO_OPERATION = 0x1F; // 31
    public static final int CMND_JTAG_MULTIWORD_TDI_OPERATION = 0x20; // 32
    public static final int CMND_JTAG_MULTIWORD_TDO_OPERATION = 0x21; // 33
    public static final int CMND_CLEAR_EVENTS = 0x22; // 34
    public static final int CMND_RESTORE_TARGET = 0x23; // 35
    public static final int CMND_JTAG_INSTR = 0x24; // 36
    public static final int CMND_JTAG_DATA = 0x25; // 37
    public static final int CMND_JTAG_NEXUS_WRITE = 0x26; // 38
    public static final int CMND_JTAG_NEXUS_READ = 0x27; // 39
    public static final int CMND_JTAG_SAB_WRITE = 0x28; // 40
    public static final int CMND_JTAG_SAB_READ = 0x29; // 41
    public static final int CMND_AVRII_RESET = 0x2B; // 43
    public static final int CMND_JTAG_BLOCK_READ = 0x2C; // 44
    public static final int CMND_JTAG_BLOCK_WRITE = 0x2D; // 45
    public static final int CMND_PERFORM_CALIBRATION = 0x2E; // 46
    public static final int CMND_ISP_PACKET = 0x2F; // 47
    public static final int CMND_JTAG_MEMORY_SERVICE_WRITE = 0x30; // 48
    public static final int CMND_JTAG_MEMORY_SERVICE_READ = 0x31; // 49
    public static final int CMND_JTAG_MEMORY_SIZED_WRITE = 0x32; // 50
    public static final int CMND_JTAG_MEMORY_SIZED_READ = 0x33; // 51
    public static final int CMND_XMEGA_ERASE = 0x34; // 52
    public static final int CMND_CHECK_CRC = 0x35; // 53
    public static final int CMND_SET_DEVICE_DATA = 0x36; // 54
    public static final int CMND_HARDWARE_BREAKPOINTS_XMEGA = 0x37; // 55
    public static final int CMND_CHECK_CRC2 = 0x38; // 56
    /**
     * 0x7f (127) stands far above the rest of this block, which otherwise ends at 0x38 (56).
     */
    public static final int CMND_GENERIC_AVR32_COMMAND = 0x7f; // 127

    /**
     * 0x2A sits here out of order; it fills the gap between CMND_JTAG_SAB_READ 0x29 and
     * CMND_AVRII_RESET 0x2B.
     */
    public static final int CMND_RESET_SLAVE         = 0x2A; // 42

    /**
     * A separate block starts at 0x40 (64); these lines carry no decimal notes.
     */
    public static final int	CMND_GET_REV_INFO       = 0x40;
    public static final int	CMND_GO_TO_SLEEP = 0x41;
    public static final int	CMND_WAKE_UP = 0x42;
    public static final int	CMND_RESET_FIFO = 0x43;
    public static final int	CMND_FILL_FIFO = 0x44;
    public static final int	CMND_EMPTY_FIFO = 0x45;
    public static final int	CMND_FORCE_MON = 0x46;
    public static final int CMND_RELEASE_MON = 0x47;
    public static final int CMND_RELEASE_MON_ON_TDO_LOW = 0x48;
    public static final int CMND_HW_TEST_JTAG = 0x49;
    /**
     * The hex values skip 0x4A to 0x4F, so 0x50 follows 0x49 directly; 0x50 is decimal 80, not 50.
     */
    public static final int CMND_HW_TEST_DW = 0x50;
    public static final int CMND_USART_TEST = 0x51;
    public static final int CMND_UPDATE_CACHE = 0x52;
    public static final int CMND_HW_TEST_D2W = 0x53;
    public static final int CMND_READ_XOCD_STATUS = 0x54;

}
