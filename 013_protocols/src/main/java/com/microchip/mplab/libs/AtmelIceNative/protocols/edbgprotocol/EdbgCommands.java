/*
 * Integer command identifiers for the EDBG command set, kept as constants in a final class with no
 * state or methods. The leading hex digit groups related commands: 0x0 for query, set and get, 0x1
 * for GPIO pins, 0x2 for target voltage and current, 0x3 for the clock, 0x4 for aux mode, 0x5 and
 * 0x6 for programming, and 0x7 and 0x8 for reads.
 */
package com.microchip.mplab.libs.AtmelIceNative.protocols.edbgprotocol;

/**
 * EDBG Commands Values and Definitions
 *
 */
public final class EdbgCommands {

    /**
     * Query, set and get use 0x00 to 0x02, the same values that CoprocessorCommands uses for its
     * own query, set and get.
     */
    public static final int CMD_EDBG_QUERY = 0x00;
    public static final int CMD_EDBG_SET = 0x01;
    public static final int CMD_EDBG_GET = 0x02;
    public static final int CMD_EDBG_GPIO_PIN_ENABLE = 0x10;
    public static final int CMD_EDBG_SET_GPIO_PIN_MODE = 0x11;
    public static final int CMD_EDBG_GET_GPIO_PIN = 0x12;
    /**
     * The voltage and current commands span 0x20 to 0x2B, and 0x24 to 0x29 are left unassigned.
     */
    public static final int CMD_EDBG_TVOLTAGE_GET = 0x20;
    public static final int CMD_EDBG_TVOLTAGE_SET = 0x21;
    public static final int CMD_EDBG_TVOLTAGE_MONITOR_ENABLE = 0x22;
    public static final int CMD_EDBG_TCURRENT_MONITOR_ENABLE = 0x23;
    public static final int CMD_EDBG_CURRENT_MEASUREMENT_MODE = 0x2A;
    public static final int CMD_EDBG_CURRENT_MEASUREMENT_MODE_OFF = 0x2B;
    public static final int CMD_EDBG_GCLK_ENABLE = 0x30;
    public static final int CMD_EDBG_GCLK_SET_FREQ = 0x31;
    public static final int CMD_EDBG_AUX_MODE = 0x40;

    /**
     * EDBG Program Identification Chip Command
     */
    public static final int CMD_PROGRAM_ID_CHIP = 0x50;
    /**
     * EDBG Refresh Identification Chip Command
     */
    public static final int CMD_REFRESH_ID_CHIP = 0x51;

    /**
     * EDBG Program Kit Info Page
     */
    public static final int CMD_PROGRAM_KIT_INFO_PAGE = 0x60;
    /**
     * EDBG Program Kit Configuration Command
     */
    public static final int CMD_PROGRAM_KIT_CONFIG = 0x61;

    /**
     * The read commands run 0x70 to 0x7E without gaps; 0x7F is unassigned before the user reads at
     * 0x80.
     */
    public static final int CMD_EDBG_READ_BOARD_NAME = 0x70;
    public static final int CMD_EDBG_READ_BOARD_MANUFACTURER = 0x71;
    public static final int CMD_EDBG_READ_TGT_DEVICE_NAME = 0x72;
    public static final int CMD_EDBG_READ_TGT_SIGNATURE = 0x73;
    public static final int CMD_EDBG_READ_TGT_JTAGID = 0x74;
    public static final int CMD_EDBG_READ_TGT_CHIPID = 0x75;
    public static final int CMD_EDBG_READ_FEATURES = 0x76;
    public static final int CMD_EDBG_READ_BOARD_TYPE = 0x77;
    public static final int CMD_EDBG_READ_FAMILY_ID = 0x78;
    public static final int CMD_EDBG_READ_LOCK_OPT = 0x79;
    public static final int CMD_EDBG_READ_PROG_DBG_LOCK = 0x7A;
    public static final int CMD_EDBG_READ_EXP_SLOTS = 0x7B;
    public static final int CMD_EDBG_READ_DGI_GPIO = 0x7C;
    public static final int CMD_EDBG_READ_EXP_ID_STATUS = 0x7D;
    public static final int CMD_EDBG_READ_EXP_ID_DATA = 0x7E;

    /**
     * 0x80 and 0x81 equal RSP_EDBG_OK and RSP_EDBG_LIST in EdbgResponses, so a command code cannot
     * be told apart from a response code by value alone.
     */
    public static final int CMD_EDBG_READ_USER_FEATURES = 0x80;
    public static final int CMD_EDBG_READ_USER_DGI_GPIO = 0x81;
}
