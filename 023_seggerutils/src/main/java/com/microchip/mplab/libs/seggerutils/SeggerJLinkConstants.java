/*
 * Holds the numeric codes used to talk to a debug-probe bridge library, plus one static lookup
 * that turns an error number into display text. The values include product IDs, error codes,
 * device families, core IDs, capability bit masks and indices, breakpoint and watchpoint flag
 * layouts, speeds, indicators, vector-catch bits and reset types. getBridgeLibraryErrorDescription
 * is the only code that reads any of them. It reads the four range bounds (JLINK_ERR_FIRST/LAST
 * and SAL_ERROR_FIRST/LAST) to decide whether a number is described from the local resource bundle
 * or handed to MPLABCommConstants.getErrorDescription. There is no mutable state and no required
 * call order.
 */
package com.microchip.mplab.libs.seggerutils;

import com.microchip.mplab.comm.MPLABCommConstants;

import java.util.ResourceBundle;

/**
 * Every member is static, so callers reach the codes and the lookup through the class name and
 * need no instance.
 */
public class SeggerJLinkConstants {


    /********************************************************************
     *
     *       Use the following to identify a particular product
     */
    public static final int JLINK_EMU_PRODUCT_ID_UNKNOWN = 0;
    /**
     * Product IDs run consecutively from 1 to 25, with 0 reserved for an unknown product.
     */
    public static final int JLINK_EMU_PRODUCT_ID_JLINK = 1;
    public static final int JLINK_EMU_PRODUCT_ID_JLINK_CF = 2;
    public static final int JLINK_EMU_PRODUCT_ID_JLINK_CE = 3;
    public static final int JLINK_EMU_PRODUCT_ID_JLINK_KS = 4;
    public static final int JLINK_EMU_PRODUCT_ID_DIGI_LINK = 5;
    public static final int JLINK_EMU_PRODUCT_ID_MIDAS = 6;
    public static final int JLINK_EMU_PRODUCT_ID_SAMICE = 7;
    public static final int JLINK_EMU_PRODUCT_ID_JTRACE = 8;
    public static final int JLINK_EMU_PRODUCT_ID_JTRACE_CS = 9;
    public static final int JLINK_EMU_PRODUCT_ID_FLASHER_ARM = 10;
    public static final int JLINK_EMU_PRODUCT_ID_JLINK_PRO = 11;
    public static final int JLINK_EMU_PRODUCT_ID_JLINK_EDU = 12;
    public static final int JLINK_EMU_PRODUCT_ID_JLINK_ULTRA = 13;
    public static final int JLINK_EMU_PRODUCT_ID_FLASHER_PPC = 14;
    public static final int JLINK_EMU_PRODUCT_ID_FLASHER_RX = 15;

    public static final int JLINK_EMU_PRODUCT_ID_JLINK_OB_RX200 = 16;
    public static final int JLINK_EMU_PRODUCT_ID_JLINK_LITE = 17;
    public static final int JLINK_EMU_PRODUCT_ID_JLINK_OB_SAM3U128 = 18;
    public static final int JLINK_EMU_PRODUCT_ID_JLINK_LITE_CORTEXM = 19;
    public static final int JLINK_EMU_PRODUCT_ID_JLINK_LITE_LPC = 20;
    public static final int JLINK_EMU_PRODUCT_ID_JLINK_LITE_STM32 = 21;
    public static final int JLINK_EMU_PRODUCT_ID_JLINK_LITE_FSL = 22;
    public static final int JLINK_EMU_PRODUCT_ID_JLINK_LITE_ADI = 23;
    public static final int JLINK_EMU_PRODUCT_ID_ENERGY_MICRO_EFM32 = 24;
    public static final int JLINK_EMU_PRODUCT_ID_JLINK_LITE_XMC4000 = 25;
    /**
     * The numbering jumps from 25 to 32 here, and 26 to 31 are not defined, so code indexing a
     * table by product ID cannot assume a dense range.
     */
    public static final int JLINK_EMU_PRODUCT_ID_JLINK_LITE_XMC4200 = 32;
    /**
     * ****************************************************************
     *
     *       Library Errors
     */
    //
    // Generic errors
    //
    public static final int JLINK_ERR_FIRST = 256;
    /**
     * The codes are negative while JLINK_ERR_FIRST and JLINK_ERR_LAST are positive. The lookup
     * negates its input before the range test, so -261 becomes 261 and is looked up under the
     * bundle key "SU-LIBRARY-ERROR-261".
     */
    public static final int JLINK_ERR_EMU_NO_CONNECTION = -256;
    public static final int JLINK_ERR_EMU_COMM_ERROR = -257;
    public static final int JLINK_ERR_DLL_NOT_OPEN = -258;
    public static final int JLINK_ERR_VCC_FAILURE = -259;
    public static final int JLINK_ERR_INVALID_HANDLE = -260;
    public static final int JLINK_ERR_NO_CPU_FOUND = -261;
    public static final int JLINK_ERR_EMU_FEATURE_NOT_SUPPORTED = -262;
    public static final int JLINK_ERR_EMU_NO_MEMORY = -263;
    public static final int JLINK_ERR_TIF_STATUS_ERROR = -264;
    public static final int JLINK_ERR_FLASH_PROG_COMPARE_FAILED = -265;
    public static final int JLINK_ERR_FLASH_PROG_PROGRAM_FAILED = -266;
    public static final int JLINK_ERR_FLASH_PROG_VERIFY_FAILED = -267;
    public static final int JLINK_ERR_OPEN_FILE_FAILED = -268;
    public static final int JLINK_ERR_UNKNOWN_FILE_FORMAT = -269;
    public static final int JLINK_ERR_WRITE_TARGET_MEMORY_FAILED = -270;
    public static final int JLINK_ERR_DEVICE_FEATURE_NOT_SUPPORTED = -271;
    public static final int JLINK_ERR_WRONG_USER_CONFIG = -272;
    public static final int JLINK_ERR_NO_TARGET_DEVICE_SELECTED = -273;
    public static final int JLINK_ERR_CPU_IN_LOW_POWER_MODE = -274;

    /**
     * This upper bound equals the magnitude of the last code above (-274). A new code added past
     * it without raising this bound would be sent to the comm layer instead of the local bundle.
     */
    public static final int JLINK_ERR_LAST = 274;

    //
    // CPU/architecture specific errors
    //
    public static final long JLINKARM_ERR_CPU_NO_CLOCK = -2147483647;
    public static final long JLINKARM_ERR_CPU_NO_POWER = -2147483646;


    /**
     * ****************************************************************
     *
     *       General types and defines
     */
    /* Flash programming error codes */
    public static final int JLINK_FLASH_ERR_BLOCK_VERIFICATION_ERROR = 1;
    public static final int JLINK_FLASH_ERR_ITEM_VERIFICATION_ERROR = 2;
    public static final int JLINK_FLASH_ERR_TIMEOUT = 3;
    public static final int JLINK_FLASH_ERR_PROGRAM_ERROR = 4;
    public static final int JLINK_FLASH_ERR_PROGRAM_1_OVER_0 = 5;
    public static final int JLINK_FLASH_ERR_SECTOR_IS_LOCKED = 6;
    public static final int JLINK_FLASH_ERR_ERASE_ERROR = 7;
    public static final int JLINK_FLASH_ERR_NO_FLASH_MEMORY = 8;
    public static final int JLINK_FLASH_ERR_GENERIC_ERROR = 9;
    public static final int JLINK_FLASH_ERR_ALGO_SPECIFIC_ERROR = -2;
    public static final int JLINK_FLASH_ERR_NO_FLASH_BANK = -3;
    public static final int JLINK_FLASH_ERR_PROGRAM_DOES_NOT_FIT = -4;

    /* Pin status values */
    public static final int JLINKARM_PIN_STATUS_LOW = 0;
    public static final int JLINKARM_PIN_STATUS_HIGH = 1;
    public static final int JLINKARM_PIN_STATUS_UNKNOWN = 255;

    /* Target interface values */
    public static final int JLINKARM_TIF_JTAG = 0;
    public static final int JLINKARM_TIF_SWD = 1;
    public static final int JLINKARM_TIF_BDM3 = 2;
    public static final int JLINKARM_TIF_FINE = 3;
    public static final int JLINKARM_TIF_2_WIRE_JTAG_PIC32 = 4; // 2-Wire JTAG

    /* Device families */

    public static final int JLINKARM_DEV_FAMILY_AUTO = 0;
    public static final int JLINKARM_DEV_FAMILY_CM1 = 1;
    public static final int JLINKARM_DEV_FAMILY_CF = 2;
    public static final int JLINKARM_DEV_FAMILY_CM3 = 3;
    public static final int JLINKARM_DEV_FAMILY_SIM = 4;
    public static final int JLINKARM_DEV_FAMILY_XSCALE = 5;
    public static final int JLINKARM_DEV_FAMILY_CM0 = 6;
    public static final int JLINKARM_DEV_FAMILY_ARM7 = 7;
    public static final int JLINKARM_DEV_FAMILY_CORTEX_A8 = 8;
    public static final int JLINKARM_DEV_FAMILY_ARM9 = 9;
    public static final int JLINKARM_DEV_FAMILY_ARM10 = 10;
    public static final int JLINKARM_DEV_FAMILY_ARM11 = 11;
    public static final int JLINKARM_DEV_FAMILY_CORTEX_R4 = 12;
    public static final int JLINKARM_DEV_FAMILY_RX = 13;
    public static final int JLINKARM_DEV_FAMILY_CM4 = 14;
    public static final int JLINKARM_DEV_FAMILY_CORTEX_A5 = 15;
    public static final int JLINKARM_DEV_FAMILY_POWER_PC = 16;
    public static final int JLINK_DEV_FAMILY_MIPS = 17;

    /* Core IDs: the device family sits in the top byte */
    public static final long JLINK_CORE_NONE = 0;
    public static final long JLINK_CORE_ANY = -1;
    public static final long JLINK_CORE_CORTEX_M1 = 0x010000FF;
    /**
     * Entries that stand for a whole family set the three low bytes to 0xFF, such as 0x02FFFFFF.
     * Specific cores keep the family byte on top and put variant numbers in the middle bytes, such
     * as ARM7TDMI 0x070000FF against ARM7 0x07FFFFFF.
     */
    public static final long JLINK_CORE_COLDFIRE = 0x02FFFFFF;
    public static final long JLINK_CORE_CORTEX_M3 = 0x030000FF;
    public static final long JLINK_CORE_CORTEX_M3_R1P0 = 0x03000010;
    public static final long JLINK_CORE_CORTEX_M3_R1P1 = 0x03000011;
    public static final long JLINK_CORE_CORTEX_M3_R2P0 = 0x03000020;
    public static final long JLINK_CORE_SIM = 0x04FFFFFF;
    public static final long JLINK_CORE_XSCALE = 0x05FFFFFF;
    public static final long JLINK_CORE_CORTEX_M0 = 0x060000FF;
    public static final long JLINK_CORE_ARM7 = 0x07FFFFFF;
    /* Arm7 group */
    public static final long JLINK_CORE_ARM7TDMI = 0x070000FF;
    public static final long JLINK_CORE_ARM7TDMI_R3 = 0x0700003F;
    public static final long JLINK_CORE_ARM7TDMI_R4 = 0x0700004F;
    public static final long JLINK_CORE_ARM7TDMI_S = 0x070001FF;
    public static final long JLINK_CORE_ARM7TDMI_S_R3 = 0x0700013F;
    public static final long JLINK_CORE_ARM7TDMI_S_R4 = 0x0700014F;
    public static final long JLINK_CORE_CORTEX_A8 = 0x080000FF;
    /**
     * Cortex-A9 shares top byte 0x08 with Cortex-A8, so a family test by top byte groups the two
     * together.
     */
    public static final long JLINK_CORE_CORTEX_A9 = 0x080900FF;
    /* Arm9 group */
    public static final long JLINK_CORE_ARM9 = 0x09FFFFFF;
    public static final long JLINK_CORE_ARM9TDMI_S = 0x090001FF;
    /**
     * Arm9 cores put a model number in the second byte, such as 0x20 for 920T or 0x26 for 926EJ-S,
     * and a variant in the third byte.
     */
    public static final long JLINK_CORE_ARM920T = 0x092000FF;
    public static final long JLINK_CORE_ARM922T = 0x092200FF;
    public static final long JLINK_CORE_ARM926EJ_S = 0x092601FF;
    public static final long JLINK_CORE_ARM946E_S = 0x094601FF;
    public static final long JLINK_CORE_ARM966E_S = 0x096601FF;
    public static final long JLINK_CORE_ARM968E_S = 0x096801FF;
    /* Arm11 group */
    public static final long JLINK_CORE_ARM11 = 0x0BFFFFFF;
    /**
     * Arm11 entries use the third byte for the J/JF/S variant (0x02, 0x03, 0x06, 0x07) under each
     * model in the second byte.
     */
    public static final long JLINK_CORE_ARM1136 = 0x0B3700FF;
    public static final long JLINK_CORE_ARM1136J = 0x0B3602FF;
    public static final long JLINK_CORE_ARM1136J_S = 0x0B3603FF;
    public static final long JLINK_CORE_ARM1136JF = 0x0B3606FF;
    public static final long JLINK_CORE_ARM1136JF_S = 0x0B3607FF;
    public static final long JLINK_CORE_ARM1156 = 0x0B5700FF;
    public static final long JLINK_CORE_ARM1176 = 0x0B7700FF;
    public static final long JLINK_CORE_ARM1176J = 0x0B7602FF;
    public static final long JLINK_CORE_ARM1176J_S = 0x0B7603FF;
    public static final long JLINK_CORE_ARM1176JF = 0x0B7606FF;
    public static final long JLINK_CORE_ARM1176JF_S = 0x0B7607FF;
    /* Cortex-R group */
    public static final long JLINK_CORE_CORTEX_R4 = 0x0C0000FF;
    public static final long JLINK_CORE_CORTEX_R5 = 0x0C0100FF;
    /* Renesas RX group */
    public static final long JLINK_CORE_RX = 0x0DFFFFFF;
    /**
     * RX cores keep the two low bytes at 0xFFFF and number the variant in the second byte, from
     * 0x00 to 0x20.
     */
    public static final long JLINK_CORE_RX610 = 0x0D00FFFF;
    public static final long JLINK_CORE_RX62N = 0x0D01FFFF;
    public static final long JLINK_CORE_RX62T = 0x0D02FFFF;
    public static final long JLINK_CORE_RX63N = 0x0D03FFFF;
    public static final long JLINK_CORE_RX630 = 0x0D04FFFF;
    public static final long JLINK_CORE_RX63T = 0x0D05FFFF;
    public static final long JLINK_CORE_RX210 = 0x0D10FFFF;
    public static final long JLINK_CORE_RX111 = 0x0D20FFFF;
    /* Cortex-M group */
    public static final long JLINK_CORE_CORTEX_M4 = 0x0E0000FF;
    /* Cortex-A group */
    public static final long JLINK_CORE_CORTEX_A5 = 0x0F0000FF;
    /* Power architecture group */
    public static final long JLINK_CORE_POWER_PC = 0x10FFFFFF;
    /* MIPS architecture group */
    public static final long JLINK_CORE_MIPS = 0x11FFFFFF;
    /**
     * M4K follows the RX pattern: top byte 0x11 for the MIPS family, variant 0x00, low bytes
     * 0xFFFF.
     */
    public static final long JLINK_CORE_MIPS_M4K = 0x1100FFFF;




    /**
     * ****************************************************************
     *
     *       Emulator capabilities
     */
    /* CPU capabilities */
    public static final int JLINKARM_EMU_CPU_CAP_RESERVED = 0x0001;
    public static final int JLINKARM_EMU_CPU_CAP_READ_MEM = 0x0002;
    public static final int JLINKARM_EMU_CPU_CAP_WRITE_MEM = 0x0004;
    public static final int JLINKARM_EMU_CPU_CAP_READ_REGS = 0x0008;
    public static final int JLINKARM_EMU_CPU_CAP_WRITE_REGS = 0x0010;
    public static final int JLINKARM_EMU_CPU_CAP_GO = 0x0020;
    public static final int JLINKARM_EMU_CPU_CAP_STEP = 0x0040;
    public static final int JLINKARM_EMU_CPU_CAP_HALT = 0x0080;
    public static final int JLINKARM_EMU_CPU_CAP_IS_HALTED = 0x0100;
    public static final int JLINKARM_EMU_CPU_CAP_RESET = 0x0200;
    public static final int JLINKARM_EMU_CPU_CAP_RUN_STOP = 0x0400;
    public static final int JLINKARM_EMU_CPU_CAP_TERMINAL = 0x0800;
    public static final int JLINKARM_EMU_CPU_CAP_DCC = 0x4000;

    /* Emulator capability bits */
    public static final long JLINKARM_EMU_CAP_RESERVED = 0x00000001;
    public static final long JLINKARM_EMU_CAP_GET_HW_VERSION = 0x00000002;
    public static final long JLINKARM_EMU_CAP_WRITE_DCC = 0x00000004;
    public static final long JLINKARM_EMU_CAP_ADAPTIVE_CLOCKING = 0x00000008;
    public static final long JLINKARM_EMU_CAP_READ_CONFIG = 0x00000010;
    public static final long JLINKARM_EMU_CAP_WRITE_CONFIG = 0x00000020;
    public static final long JLINKARM_EMU_CAP_TRACE_ARM79 = 0x00000040;
    public static final long JLINKARM_EMU_CAP_WRITE_MEM = 0x00000080;
    public static final long JLINKARM_EMU_CAP_READ_MEM = 0x00000100;
    public static final long JLINKARM_EMU_CAP_SPEED_INFO = 0x00000200;
    public static final long JLINKARM_EMU_CAP_EXEC_CODE = 0x00000400;
    public static final long JLINKARM_EMU_CAP_GET_MAX_BLOCK_SIZE = 0x00000800;
    public static final long JLINKARM_EMU_CAP_GET_HW_INFO = 0x00001000;
    public static final long JLINKARM_EMU_CAP_SET_KS_POWER = 0x00002000;
    public static final long JLINKARM_EMU_CAP_RESET_STOP_TIMED = 0x00004000;
    public static final long JLINKARM_EMU_CAP_GET_LICENSE_INFO = 0x00008000;
    public static final long JLINKARM_EMU_CAP_MEASURE_RTCK_REACT = 0x00010000;
    public static final long JLINKARM_EMU_CAP_SELECT_IF = 0x00020000;
    public static final long JLINKARM_EMU_CAP_RW_MEM_ARM79 = 0x00040000;
    public static final long JLINKARM_EMU_CAP_GET_COUNTERS = 0x00080000;
    public static final long JLINKARM_EMU_CAP_READ_DCC = 0x00100000;
    public static final long JLINKARM_EMU_CAP_GET_CPU_CAPS = 0x00200000;
    public static final long JLINKARM_EMU_CAP_EXEC_CPU_CMD = 0x00400000;
    public static final long JLINKARM_EMU_CAP_SWO = 0x00800000;
    public static final long JLINKARM_EMU_CAP_WRITE_DCC_EX = 0x01000000;
    public static final long JLINKARM_EMU_CAP_UPDATE_FIRMWARE_EX = 0x02000000;
    public static final long JLINKARM_EMU_CAP_FILE_IO = 0x04000000;
    public static final long JLINKARM_EMU_CAP_REGISTER = 0x08000000;
    public static final long JLINKARM_EMU_CAP_INDICATORS = 0x10000000;
    public static final long JLINKARM_EMU_CAP_TEST_NET_SPEED = 0x20000000;
    public static final long JLINKARM_EMU_CAP_RAWTRACE = 0x40000000;
    public static final long JLINKARM_EMU_CAP_GET_CAPS_EX = 0x80000000;

    /* Extended caps */
    public static final long JLINKARM_EMU_CAP_EX_RESERVED = 0;
    public static final long JLINKARM_EMU_CAP_EX_GET_HW_VERSION = 1;
    public static final long JLINKARM_EMU_CAP_EX_WRITE_DCC = 2;
    public static final long JLINKARM_EMU_CAP_EX_ADAPTIVE_CLOCKING = 3;
    public static final long JLINKARM_EMU_CAP_EX_READ_CONFIG = 4;
    public static final long JLINKARM_EMU_CAP_EX_WRITE_CONFIG = 5;
    public static final long JLINKARM_EMU_CAP_EX_TRACE_ARM79 = 6;
    public static final long JLINKARM_EMU_CAP_EX_WRITE_MEM = 7;
    public static final long JLINKARM_EMU_CAP_EX_READ_MEM = 8;
    public static final long JLINKARM_EMU_CAP_EX_SPEED_INFO = 9;
    public static final long JLINKARM_EMU_CAP_EX_EXEC_CODE = 10;
    public static final long JLINKARM_EMU_CAP_EX_GET_MAX_BLOCK_SIZE = 11;
    public static final long JLINKARM_EMU_CAP_EX_GET_HW_INFO = 12;
    public static final long JLINKARM_EMU_CAP_EX_SET_KS_POWER = 13;
    public static final long JLINKARM_EMU_CAP_EX_RESET_STOP_TIMED = 14;
    public static final long JLINKARM_EMU_CAP_EX_GET_LICENSE_INFO = 15;
    public static final long JLINKARM_EMU_CAP_EX_MEASURE_RTCK_REACT = 16;
    public static final long JLINKARM_EMU_CAP_EX_SELECT_IF = 17;
    public static final long JLINKARM_EMU_CAP_EX_RW_MEM_ARM79 = 18;
    public static final long JLINKARM_EMU_CAP_EX_GET_COUNTERS = 19;
    public static final long JLINKARM_EMU_CAP_EX_READ_DCC = 20;
    public static final long JLINKARM_EMU_CAP_EX_GET_CPU_CAPS = 21;
    public static final long JLINKARM_EMU_CAP_EX_EXEC_CPU_CMD = 22;
    public static final long JLINKARM_EMU_CAP_EX_SWO = 23;
    public static final long JLINKARM_EMU_CAP_EX_WRITE_DCC_EX = 24;
    public static final long JLINKARM_EMU_CAP_EX_UPDATE_FIRMWARE_EX = 25;
    public static final long JLINKARM_EMU_CAP_EX_FILE_IO = 26;
    public static final long JLINKARM_EMU_CAP_EX_REGISTER = 27;
    public static final long JLINKARM_EMU_CAP_EX_INDICATORS = 28;
    public static final long JLINKARM_EMU_CAP_EX_TEST_NET_SPEED = 29;
    public static final long JLINKARM_EMU_CAP_EX_RAWTRACE = 30;
    public static final long JLINKARM_EMU_CAP_EX_GET_CAPS_EX = 31;
    /**
     * Indices from 32 upward have no matching mask in the 32-bit table above.
     */
    public static final long JLINKARM_EMU_CAP_EX_HW_JTAG_WRITE = 32;

    public static final long JLINKARM_EMU_CAP_EX_EMUCOM = 33;
    public static final long JLINKARM_EMU_CAP_EX_EXEC_CPU2_CMD = 34;
    public static final long JLINKARM_EMU_CAP_EX_GET_CPU2_CAPS = 35;
    public static final long JLINKARM_EMU_CAP_EX_TEST_NET = 36;
    public static final long JLINKARM_EMU_CAP_EX_POWERTRACE = 37;
    public static final long JLINKARM_EMU_CAP_EX_ETHERNET = 38;
    public static final long JLINKARM_EMU_CAP_EX_HW_SET_SWDIO_DIR = 39;
    public static final long JLINKARM_EMU_CAP_EX_HW_ENABLE_DISABLE_SWCLK = 40;
    public static final long JLINKARM_EMU_CAP_EX_HW_ENABLE_DISABLE_JTAG_IF = 41;
    public static final long JLINKARM_EMU_CAP_EX_HW_SET_CLEAR_TCK = 42;

    /**
     * Index 43 and indices 45 to 47 are not defined; the list resumes at 48.
     */
    public static final long JLINKARM_EMU_CAP_EX_PCODE_EXEC = 44;
    public static final long JLINKARM_EMU_CAP_EX_CDC_EXEC = 48;
    public static final long JLINKARM_EMU_CAP_EX_CDC_SET_HOOK_FUNCS = 49;
    public static final long JLINKARM_EMU_CAP_EX_HANDLE_BMI = 50;

    /* Emucom channels */
    public static final long JLINKARM_EMUCOM_CHANNEL_TIME = 0;
    public static final long JLINKARM_EMUCOM_CHANNEL_USER = 0x10000;

    /* Emucom error messages */
    public static final long JLINKARM_EMUCOM_ERR = 0x80000000;
    public static final long JLINKARM_EMUCOM_ERR_CHANNEL_NOT_SUPPORTED = 0x80000001;
    public static final long JLINKARM_EMUCOM_ERR_BUFFER_TOO_SMALL = 0x81000000;

    /* Host interface values */
    public static final int JLINKARM_HOSTIF_USB = 1;
    public static final int JLINKARM_HOSTIF_IP = 2;

    /* Breakpoint values */
    public static final long JLINKARM_BP_MODE0 = 0;
    public static final long JLINKARM_BP_MODE1 = 1;
    public static final long JLINKARM_BP_MODE2 = 2;
    public static final long JLINKARM_BP_MODE3 = 3;
    public static final long JLINKARM_BP_MODE_MASK = 0x0000000F;
    public static final long JLINKARM_BP_IMP_SW_RAM = 0x00000010;
    public static final long JLINKARM_BP_IMP_SW_FLASH = 0x00000020;
    /**
     * IMP_SW covers bits 4 to 7 and IMP_HW covers bits 8 to 31. Their union 0xFFFFFFF0 equals both
     * IMP_ANY and IMP_MASK.
     */
    public static final long JLINKARM_BP_IMP_SW = 0x000000F0;
    public static final long JLINKARM_BP_IMP_HW = 0xFFFFFF00;
    public static final long JLINKARM_BP_IMP_ANY = 0xFFFFFFF0;
    public static final long JLINKARM_BP_IMP_MASK = 0xFFFFFFF0;
    /**
     * HANDLE_ALL sets all 32 low bits.
     */
    public static final long JLINKARM_BP_HANDLE_ALL = 0xFFFFFFFF;

    public static final long JLINKARM_WP_HANDLE_ALL = (long) 0xFFFFFFFF;


    /**
     * Halt reasons are consecutive values 0 to 3.
     */
    public static final int JLINKARM_HALT_REASON_DBGRQ = 0;
    public static final int JLINKARM_HALT_REASON_CODE_BREAKPOINT = 1;
    public static final int JLINKARM_HALT_REASON_DATA_BREAKPOINT = 2;
    public static final int JLINKARM_HALT_REASON_VECTOR_CATCH = 3;

    /**
     * Breakpoint instruction sets are separate bits: 1 for ARM, 2 for Thumb.
     */
    public static final long JLINKARM_BP_TYPE_ARM = 0x00000001;
    public static final long JLINKARM_BP_TYPE_THUMB = 0x00000002;


    /**
     * These implementation flags form their own small bit set (0x01, 0x02, 0x04, 0x10), separate
     * from the JLINKARM_BP_IMP_ masks. Bit 0x08 is not defined.
     */
    public static final int JLINKARM_BP_IMP_FLAG_HARD = 0x01;
    public static final int JLINKARM_BP_IMP_FLAG_SOFT = 0x02;
    public static final int JLINKARM_BP_IMP_FLAG_PENDING = 0x04;
    public static final int JLINKARM_BP_IMP_FLAG_FLASH = 0x10;

    /* Event values */

    public static final long JLINKARM_EVENT_TYPE_DATA_BP = 0x0000001;
    public static final long JLINKARM_EVENT_ERR_UNKNOWN = 0x80000000;
    public static final long JLINKARM_EVENT_ERR_NO_MORE_EVENTS = 0x80000001;
    public static final long JLINKARM_EVENT_ERR_NO_MORE_ADDR_COMP = 0x80000002;
    public static final long JLINKARM_EVENT_ERR_NO_MORE_DATA_COMP = 0x80000004;
    public static final long JLINKARM_EVENT_ERR_INVALID_ADDR_MASK = 0x80000020;
    public static final long JLINKARM_EVENT_ERR_INVALID_DATA_MASK = 0x80000040;
    public static final long JLINKARM_EVENT_ERR_INVALID_ACCESS_MASK = 0x80000080;


    /* Watchpoint values */
    public static final int JLINKARM_WP_DIR_RD = 0b00;
    public static final int JLINKARM_WP_DIR_WR = 0b01;
    public static final int JLINKARM_WP_PRIV = 0b10000;

    public static final int JLINKARM_WP_SIZE_8BIT = 0b000;
    public static final int JLINKARM_WP_SIZE_16BIT = 0b010;
    public static final int JLINKARM_WP_SIZE_32BIT = 0b100;

    public static final int JLINKARM_WP_MASK_SIZE = 0b000110;
    public static final int JLINKARM_WP_MASK_DIR = 0b000001;
    public static final int JLINKARM_WP_MASK_PRIV = 0b010000;

    /* Speed values */
    public static final int JLINKARM_SPEED_AUTO = 000000;
    public static final int JLINKARM_SPEED_INVALID = 0xFFFE;
    public static final int JLINKARM_SPEED_ADAPTIVE = 0xFFFF;


    /* Indicator IDs of the J-Link/J-Trace */
    public static final int JLINKARM_INDICATOR_ID_LED_GREEN = 0;
    public static final int JLINKARM_INDICATOR_ID_LED_RED = 1;
    public static final int JLINKARM_INDICATOR_ID_BUSY = 2;
    public static final int JLINKARM_INDICATOR_ID_OK = 3;

    /* Go flags */
    public static final int JLINKARM_GO_FLAG_OVERSTEP_BP = 1;

    public static final int JLINKARM_GO_MAX_EMUL_INSTS_DEFAULT = -1;

    /* Download behaviour of flash devices */
    public static final int JLINKARM_ALLOW_FLASH_DOWNLOAD = 0x01;
    public static final int JLINKARM_ALLOW_BUFFERED_RAM_DOWNLOAD = 0x02;


    /* Defines for ARM Cortex R4 vector catch */
    public static final int JLINKARM_CORTEX_R4_VCATCH_RESET = 0x01;
    public static final int JLINKARM_CORTEX_R4_VCATCH_UNDEF = 0x02;
    public static final int JLINKARM_CORTEX_R4_VCATCH_SVC = 0x04;
    public static final int JLINKARM_CORTEX_R4_VCATCH_SWI = JLINKARM_CORTEX_R4_VCATCH_SVC;
    public static final int JLINKARM_CORTEX_R4_VCATCH_PREFETCH = 0x08;
    public static final int JLINKARM_CORTEX_R4_VCATCH_ABORT = 0x10;
    public static final int JLINKARM_CORTEX_R4_VCATCH_IRQ = 0x40;
    public static final int JLINKARM_CORTEX_R4_VCATCH_FIQ = 0x80;


    /* Defines for ARM Cortex M3 vector catch */
    public static final int JLINKARM_CORTEX_M3_VCATCH_CORERESET = (1 << 0);
    public static final int JLINKARM_CORTEX_M3_VCATCH_MMERR = (1 << 4);
    public static final int JLINKARM_CORTEX_M3_VCATCH_NOCPERR = (1 << 5);
    public static final int JLINKARM_CORTEX_M3_VCATCH_CHKERR = (1 << 6);
    public static final int JLINKARM_CORTEX_M3_VCATCH_STATERR = (1 << 7);
    public static final int JLINKARM_CORTEX_M3_VCATCH_BUSERR = (1 << 8);
    public static final int JLINKARM_CORTEX_M3_VCATCH_INTERR = (1 << 9);
    public static final int JLINKARM_CORTEX_M3_VCATCH_HARDERR = (1 << 10);

    /* Defines for the maximum number of CPU registers*/
    public static final int JLINKARM_MAX_NUM_CPU_REGS = 256;

    /* Emulator GPIO states */
    public static final int JLINK_EMU_GPIO_STATE_UNCHANGE = 0;
    public static final int JLINK_EMU_GPIO_STATE_INPUT = 1;
    public static final int JLINK_EMU_GPIO_STATE_CLR = 2;
    public static final int JLINK_EMU_GPIO_STATE_SET = 3;


    /* Reset types */
    public static final int JLINKARM_RESET_TYPE_NORMAL = 0;
    public static final int JLINKARM_RESET_TYPE_BP0 = 1;
    public static final int JLINKARM_RESET_TYPE_ADI = 2;
    public static final int JLINKARM_RESET_TYPE_NO_RESET = 3;
    public static final int JLINKARM_RESET_TYPE_HALT_WP = 4;
    public static final int JLINKARM_RESET_TYPE_HALT_DBGRQ = 5;
    public static final int JLINKARM_RESET_TYPE_SOFT = 6;
    public static final int JLINKARM_RESET_TYPE_HALT_DURING = 7;
    public static final int JLINKARM_RESET_TYPE_SAM7 = 8;
    public static final int JLINKARM_RESET_TYPE_LPC = 9;

    private static final int JLINKARM_RESET_TYPE = JLINKARM_RESET_TYPE_NORMAL;

    /* Defines for ARM Cortex MO/M3 reset */
    public static final int JLINKARM_CM3_RESET_TYPE_NORMAL = 0;
    public static final int JLINKARM_CM3_RESET_TYPE_CORE = 1;
    public static final int JLINKARM_CM3_RESET_TYPE_RESETPIN = 2;
    public static final int JLINKARM_CM3_RESET_TYPE_CONNECT_UNDER_RESET = 3;
    public static final int JLINKARM_CM3_RESET_TYPE_HALT_AFTER_BTL = 4;
    public static final int JLINKARM_CM3_RESET_TYPE_HALT_BEFORE_BTL = 5;
    public static final int JLINKARM_CM3_RESET_TYPE_KINETIS = 6;
    public static final int JLINKARM_CM3_RESET_TYPE_ADI_HALT_AFTER_KERNEL = 7;
    public static final int JLINKARM_CM3_RESET_TYPE_CORE_AND_PERIPHERALS = 8;
    public static final int JLINKARM_CM3_RESET_TYPE_LPC1200 = 9;
    public static final int JLINKARM_CM3_RESET_TYPE_S3FN60D = 10;
    public static final int JLINKARM_CM3_RESET_TYPE_LPC11A = 11;


    /**
     * ****************************************************************
     *
     *       Error codes for the SAL layer
     */

    public static final int SAL_ERROR_FIRST = 401;
    public static final int SAL_ERROR_HALT_FAILED = -401;
    public static final int SAL_ERROR_RESET_FAILED = -402;
    public static final int SAL_ERROR_SIMULATEINSTRUCTION_FAILED = -403;
    public static final int SAL_ERROR_WRITEREG_FAILED = -404;
    public static final int SAL_ERROR_EXECCOMMAND_FAILED = -405;
    public static final int SAL_ERROR_CONNECT_FAILED = -406;
    public static final int SAL_ERROR_ISHALTED_FAILED = -407;
    public static final int SAL_ERROR_STEP_FAILED = -408;
    public static final int SAL_ERROR_SETBPEX_FAILED = -409;
    public static final int SAL_ERROR_CLRBPEX_FAILED = -410;
    /**
     * The range runs from 401 to 410 inclusive. A code added beyond 410 without raising this bound
     * would be described by the comm layer.
     */
    public static final int SAL_ERROR_LAST = 410;



    /* ***********************************************************************************************************************************************
     ***** METHODS *****
     ***********************************************************************************************************************************************/

  public static String getBridgeLibraryErrorDescription(int errorNumber) {
      
    // The result starts as the fallback text. It is replaced either by the bundle entry for a
    // local code or by whatever the comm layer returns for any other number.
    String eStr = "Unrecognized error.".substring(0);
    // This is the base name of the properties bundle that holds the local error texts.
    // ResourceBundle.getBundle(String) resolves it for the default locale.
    String SEGGER_BUNDLE = "com/microchip/mplab/libs/seggerutils/Bundle";
    // Negation makes -261 and 261 give the same text. Integer.MIN_VALUE stays negative after
    // negation, fails both range tests and reaches the comm layer unchanged.
    if (errorNumber < 0)
      errorNumber = -errorNumber;
    // Both ranges are inclusive: 256 to 274 and 401 to 410. Values from 275 to 400 and below 256
    // skip the bundle.
    if ((errorNumber >= JLINK_ERR_FIRST && errorNumber <= JLINK_ERR_LAST) ||
        (errorNumber >= SAL_ERROR_FIRST && errorNumber <= SAL_ERROR_LAST)){
      try {
        // The key is the fixed prefix followed by the decimal magnitude, such as 258 →
        // "SU-LIBRARY-ERROR-258".
        String str = "SU-LIBRARY-ERROR-"+Integer.toString(errorNumber);
        // getBundle and getString throw MissingResourceException when the bundle or key is absent.
        // The catch below turns either case into the fallback text.
        eStr = ResourceBundle.getBundle(SEGGER_BUNDLE).getString(str);
        if(eStr == null) {
          eStr = "Unrecognized error.".substring(0);
        }
      } catch (Exception e) { eStr = "Unrecognized error.".substring(0); }

    } else { // any other error is described by the comm layer
      // The comm layer receives the already negated value, so an input of -5 is looked up there as
      // 5.
      eStr = MPLABCommConstants.getErrorDescription(errorNumber);
    }
    return eStr;
  }
  
  
}
