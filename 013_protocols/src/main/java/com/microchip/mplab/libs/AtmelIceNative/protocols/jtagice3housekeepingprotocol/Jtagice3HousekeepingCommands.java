/*
 * Command codes, one int per command, with no methods or state. The values cluster by range: 0x0_
 * for query/set/get, 0x1_ for sessions, 0x2_ for statements, 0x3_ for scan-chain and calibration
 * work, 0x5_ for upgrade, serial, echo and test commands, and 0x6_ for self tests. All are static
 * final ints, so the compiler inlines them into callers, and changing a value needs those callers
 * rebuilt.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.jtagice3housekeepingprotocol;

public final class Jtagice3HousekeepingCommands {
    /**
     * QUERY, SET and GET take the three lowest codes, 0x00 to 0x02.
     */
    public static final int CMD_HOUSEKEEPING_QUERY              = 0x00;
    public static final int CMD_HOUSEKEEPING_SET                = 0x01;
    public static final int CMD_HOUSEKEEPING_GET                = 0x02;
    /**
     * Start and end of a session are adjacent codes, 0x10 and 0x11.
     */
    public static final int CMD_HOUSEKEEPING_START_SESSION      = 0x10;
    public static final int CMD_HOUSEKEEPING_END_SESSION        = 0x11;
    public static final int CMD_HOUSEKEEPING_STATEMENT_WRITE    = 0x20;
    public static final int CMD_HOUSEKEEPING_STATEMENT_READ     = 0x21;
    public static final int CMD_HOUSEKEEPING_DETECT_JTAG_SCAN_CHAIN = 0x30;
    public static final int CMD_HOUSEKEEPING_CALIBRATE_OSC      = 0x31;
    public static final int CMD_HOUSEKEEPING_QUICK_DISABLE_DW   = 0x32;
    public static final int CMD_HOUSEKEEPING_CALIBRATE_ANALOG   = 0x33;
    /**
     * Codes 0x50 to 0x5F share this block, though 0x53, 0x54 and 0x5C to 0x5E have no name here.
     */
    public static final int CMD_HOUSEKEEPING_FW_UPGRADE         = 0x50;
    public static final int CMD_HOUSEKEEPING_SET_SERIAL_NUMBER  = 0x51;
    public static final int CMD_HOUSEKEEPING_SELF_TEST          = 0x52;
    public static final int CMD_HOUSEKEEPING_ECHO               = 0x55;
    /**
     * Declared between 0x55 and 0x56 but valued 0x5F, the top of the 0x5_ block, so source order
     * is not numeric order here.
     */
    public static final int CMD_HOUSEKEEPING_BACKDOOR           = 0x5F;
    public static final int CMD_HOUSEKEEPING_TEST_IRDR          = 0x56;
    public static final int CMD_HOUSEKEEPING_TEST_NEXUS_MEMSVC  = 0x57;
    public static final int CMD_HOUSEKEEPING_TEST_SIZED_ACCESS  = 0x58;
    public static final int CMD_HOUSEKEEPING_TEST_BLOCK_ACCESS  = 0x59;
    public static final int CMD_HOUSEKEEPING_TEST_AWIRE         = 0x5A;
    public static final int CMD_HOUSEKEEPING_TEST_JTAG_DATA_LONG= 0x5B;
    public static final int CMD_HOUSEKEEPING_SELFTEST_INTERCONNECT = 0x60;
    public static final int CMD_HOUSEKEEPING_SELFTEST_SPECIAL_CONNECTIONS = 0x61;
    public static final int CMD_HOUSEKEEPING_SELFTEST_ID_LINES  = 0x62;
    /**
     * The declaration wraps onto the next line; its value is 0x63, the last of four self-test
     * codes from 0x60.
     */
    public static final int CMD_HOUSEKEEPING_SELFTEST_ID_LINES_EXT
= 0x63;

}
