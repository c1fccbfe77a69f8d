/*
 * Maps numeric error codes reported by a failed script to localized log messages and exceptions.
 * The codes are grouped in blocks of 0x100 by subsystem, plus an AVR8 range and an RDDI DAP range.
 * exceptionThrower first checks the AVR8 range, then switches on the exact code. It writes one
 * SEVERE entry through the shared RI4Logger and then always throws RI4ControllerException. A DAP
 * code or either VPP code throws a specific exception kind at once; every other code ends in a
 * generic ScriptFailed exception carrying the script name.
 */
package com.microchip.mplab.libs.RI4ToolsController.errors;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.RI4Logger;

import java.util.logging.Level;

/**
 * Holds error code constants and one translation method; all message text comes from keys handed
 * to Errors.getString, so a key added here needs a matching entry wherever Errors resolves its
 * strings.
 */
public class RI4ScriptErrors extends Errors {
    /**
     * Obtained once from RI4Logger.getInstance(), so every RI4ScriptErrors instance writes to the
     * same logger.
     */
    private static final RI4Logger logger = RI4Logger.getInstance();

    /**
     * General errors take the 0x100 block; each later group starts at the next multiple of 0x100,
     * so a code's subsystem can be read from its high byte, for example 0x305 falls in the power
     * block.
     */
    public static final int GENERAL_ERROR = 0x100;
    public static final int GENERAL_ERROR_GENERAL_TIMEOUT = 0x101;
    public static final int GENERAL_ERROR_COMPARE_FAIL = 0x102;
    public static final int GENERAL_ERROR_DIVIDE_BY_ZERO = 0x103;
    public static final int GENERAL_ERROR_LOOP_TIMEOUT = 0x104;
    /**
     * Last general code; values from 0x106 up to 0x1FF have no case and reach the default branch.
     */
    public static final int GENERAL_ERROR_LARGE_INPUT = 0x105;

    /* Param error */
    public static final int PARAM_ERROR = 0x200;

    /* Voltage Errors */
    public static final int POWER_ERROR_VDD_TOO_LOW = 0x300;
    /**
     * Power errors use 0x300 through 0x309; only the last two of them throw a dedicated exception
     * in exceptionThrower, the rest fall through to ScriptFailed.
     */
    public static final int POWER_ERROR_VDD_TOO_HIGH = 0x301;
    public static final int POWER_ERROR_VPP_TOO_LOW = 0x302;
    public static final int POWER_ERROR_VPP_TOO_HIGH = 0x303;
    public static final int POWER_ERROR_POWER_SOURCE_CONFLICT = 0x304;
    public static final int POWER_ERROR_NO_POWER_SOURCE = 0x305;
    public static final int POWER_ERROR_9V_NOT_DETECTED = 0x306;
    public static final int POWER_ERROR_TARGET_DISCHARGING_SLOWLY = 0x307;
    /**
     * When this code arrives, exceptionThrower raises
     * Pickit4SetVppTimeoutWithVppHardwareLimitation instead of the generic ScriptFailed exception.
     */
    public static final int POWER_ERROR_PK4_HW_LIMITATION_VDD_MIN_FOR_PROPER_VPP_EXCURSION = 0x308;
    /**
     * Shares its exception kind with the code above; the two differ only in the message keys used
     * for the log entry and the exception text.
     */
    public static final int POWER_ERROR_PICKIT_SET_VPP_FAILED_TO_REACH_REQUESTED_VPP = 0x309;

    /* UTIL Error Codes */
    public static final int UTIL_ERROR = 0x400;

    /* Buffer management errors */
    public static final int BUFMGMT_ERROR_BUFFER_FULL = 0x500;
    /**
     * Buffer management errors occupy 0x500 through 0x506.
     */
    public static final int BUFMGMT_ERROR_READING_TOO_MANY = 0x501;
    public static final int BUFMGMT_ERROR_RESULTS_OVERFLOW = 0x502;
    public static final int BUFMGMT_ERROR_MALFORMED_COMMAND = 0x503;
    public static final int BUFMGMT_ERROR_PARAM_BUF_UNDERFLOW = 0x504;
    public static final int BUFMGMT_ERROR_SCRATCHPAD_UNDERFLOW = 0x505;
    /**
     * Last buffer code; a new buffer code needs both a constant here and a case in the switch, or
     * it is logged as unknown.
     */
    public static final int BUFMGMT_ERROR_SCRATCHPAD_OVERFLOW = 0x506;

    /* JTAG Error Codes */
    public static final int JTAG_ERROR_TIMEOUT = 0x600;
    /**
     * JTAG codes sit in the 0x600 block, kept apart from the PIC32 JTAG code at 0x700.
     */
    public static final int JTAG_ERROR_PROCESSOR_NOT_READY = 0x601;

    /* PIC32 JTAG Error Codes */
    public static final int PIC32JTAG_ERROR_CPU_OUT_OF_SYNC = 0x700;

    /* PIC24 Error Codes */
    public static final int PIC24_ERROR_PE_TIMEOUT = 0x800;

    /* FPGA Error Codes */
    public static final int FPGA_ERROR_TIMEOUT = 0x900;
    /**
     * The FPGA codes and the SST25 codes below share the 0x900 block, so the high byte alone does
     * not tell them apart.
     */
    public static final int FPGA_CANNOT_READ_MAGIC_KEY = 0x901;

    /* SST25 Error Codes */
    public static final int SST25_CANNOT_ACCESS = 0x902;
    /**
     * SST25 codes continue the 0x900 block from 0x902 to 0x905.
     */
    public static final int SST25_WRITE_FAIL = 0x903;
    public static final int SST25_VERIFY_FAIL = 0x904;
    public static final int SST25_BLANKCHECK_FAIL = 0x905;

    /* Debug Error Codes */
    public static final int DEBUG_ERROR_ECHO_NOT_RECEIVED = 0xa00;
    /**
     * Debug errors use 0xa00 and 0xa01; the PT code that follows takes 0xb00.
     */
    public static final int DEBUG_ERROR_TIMEOUT = 0xa01;

    /* PT Error Codes */
    public static final int PT_INVALID_COMMAND = 0xb00;

    /* SSM Error codes */
    public static final int SSM_ERROR_HALT_TIMEOUT            = 0xc00;
    /**
     * SSM errors run in sequence from 0xc00 to 0xc08, one per failed step, and each gets its own
     * log key in the switch.
     */
    public static final int SSM_ERROR_CANT_READ_EMU           = 0xc01;
    public static final int SSM_ERROR_CANT_WRITE_EMU          = 0xc02;
    public static final int SSM_ERROR_READ_RESPONSE_FAILED    = 0xc03;
    public static final int SSM_ERROR_SEND_DEBUG_CMD_FAILED   = 0xc04;
    public static final int SSM_ERROR_SEND_DEBUG_DATA_FAILED  = 0xc05;
    public static final int SSM_ERROR_READ_RAM_FAILED         = 0xc06;
    public static final int SSM_ERROR_WRITE_RAM_FAILED        = 0xc07;
    public static final int SSM_ERROR_RECV_DEBUG_DATA_FAILED  = 0xc08;

    /*  PTGeneric error codes  */
    public static final int PTG_VERIFY_FAILED               = 0xd01;
    /**
     * The PTGeneric block starts at 0xd01 rather than 0xd00, so 0xd00 has no case and goes to the
     * default branch.
     */
    public static final int PTG_FILE_NOT_FOUND              = 0xd02;
    public static final int PTG_MPY_FILE_NOT_FOUND          = 0xd03;
    public static final int PTG_MICROPYTHON_EXCEPTION       = 0xd04;
    public static final int PTG_MICROPYTHON_MEMORY_ERROR    = 0xd05;
    public static final int PTG_SDCARD_NOT_FOUND            = 0xd06;
    public static final int PTG_SDCARD_ERROR                = 0xd07;
    public static final int PTG_FILESIZE_ERROR              = 0xd08;
    public static final int PTG_BUFFER_ERROR                = 0xd09;
    /**
     * Hex letters continue the sequence here: 0xd0A is 0xd09 + 1, and the block ends at 0xd0C,
     * i.e. 12 codes after 0xd00.
     */
    public static final int PTG_FILE_READ_ERROR             = 0xd0A;
    public static final int PTG_POWER_ERROR                 = 0xd0B;
    public static final int PTG_SD_NO_MORE_DATA             = 0xd0C;

    /* AVR8 protocol error range */
    public static final int AVR8_PROTOCOL_ERROR_BEGIN         = 0xe00;
    /**
     * Both ends are inclusive in the range test of exceptionThrower, so all 256 values from 0xe00
     * to 0xeff are handled as AVR8 protocol errors.
     */
    public static final int AVR8_PROTOCOL_ERROR_END           = 0xeff;

    /* RDDI DAP error range */
    public static final int RDDI_DAP_BEGIN                    = 0x1000;
    /**
     * The range reserves 0x1000 to 0x101F, but named codes stop at 0x1017; the eight values 0x1018
     * to 0x101F have no case and take the default branch.
     */
    public static final int RDDI_DAP_END                      = 0x101F;

    /**
     * Each DAP code is an offset from RDDI_DAP_BEGIN, so this first one is 0x1000 + 0x00 = 0x1000.
     */
    public static final int RDDI_DAP_MULTI_REG_CMD_ERR        = (RDDI_DAP_BEGIN + 0x00);
    public static final int RDDI_DAP_DAP_IN_USE               = (RDDI_DAP_BEGIN + 0x01);
    public static final int RDDI_DAP_NOT_CONFIGURED           = (RDDI_DAP_BEGIN + 0x02);
    public static final int RDDI_DAP_NOT_CONNECTED            = (RDDI_DAP_BEGIN + 0x03);
    public static final int RDDI_DAP_CONFIG_CONNECTED         = (RDDI_DAP_BEGIN + 0x04);
    public static final int RDDI_DAP_CONNECT_IN_USE           = (RDDI_DAP_BEGIN + 0x05);
    public static final int RDDI_DAP_LEVEL1_NOT_IMPL          = (RDDI_DAP_BEGIN + 0x06);
    public static final int RDDI_DAP_LEVEL2_NOT_IMPL          = (RDDI_DAP_BEGIN + 0x07);
    public static final int RDDI_DAP_CONFIG_FAILED            = (RDDI_DAP_BEGIN + 0x08);
    public static final int RDDI_DAP_CONFIG_FILE_NOT_FOUND    = (RDDI_DAP_BEGIN + 0x09);
    public static final int RDDI_DAP_CONFIG_FILE_INVALID      = (RDDI_DAP_BEGIN + 0x0A);
    public static final int RDDI_DAP_CONNECT_FAILED           = (RDDI_DAP_BEGIN + 0x0B);
    public static final int RDDI_DAP_CONNECTION_LOST          = (RDDI_DAP_BEGIN + 0x0C);
    public static final int RDDI_DAP_OPERATION_FAILED         = (RDDI_DAP_BEGIN + 0x0D);
    public static final int RDDI_DAP_OPERATION_TIMEOUT        = (RDDI_DAP_BEGIN + 0x0E);
    /**
     * 0x1000 + 0x0F = 0x100F, the last code whose offset is a single hex digit.
     */
    public static final int RDDI_DAP_DP_STICKY_ERR            = (RDDI_DAP_BEGIN + 0x0F);
    public static final int RDDI_DAP_NCONT_STALL              = (RDDI_DAP_BEGIN + 0x10);
    public static final int RDDI_DAP_BAD_REGISTER_ID          = (RDDI_DAP_BEGIN + 0x11);
    public static final int RDDI_DAP_REGISTER_NOT_SUPPORTED   = (RDDI_DAP_BEGIN + 0x12);
    public static final int RDDI_DAP_NO_MATCH                 = (RDDI_DAP_BEGIN + 0x13);
    public static final int RDDI_DAP_MEMAP_UNSUPPORTED        = (RDDI_DAP_BEGIN + 0x14);
    /**
     * 0x1000 + 0x15 = 0x1015, the value the switch matches with a bare literal instead of this
     * name.
     */
    public static final int RDDI_TARGET_COMMAND_RESPONSE_TOO_SMALL                      = (RDDI_DAP_BEGIN + 0x15);
    public static final int RDDI_TARGET_CMD_ERROR             = (RDDI_DAP_BEGIN + 0x16);
    /**
     * 0x1000 + 0x17 = 0x1017, the highest named DAP code.
     */
    public static final int RDDI_COMMUNICATION_ERROR          = (RDDI_DAP_BEGIN + 0x17);

    /**
     * Never returns normally: every path ends in a throw, either a specific one inside a case or
     * the ScriptFailed throw at the end, so callers can treat a call as "report and abort".
     * scriptName is used only by the malformed command message and the final exception;
     * errorString is passed into every message lookup.
     */
    public void exceptionThrower(String scriptName, int errorCode, String errorString) throws RI4ControllerException {
        // Ranges cannot be written as switch labels, so the AVR8 block is tested first; codes in
        // it skip the switch entirely.
        if(errorCode >= RI4ScriptErrors.AVR8_PROTOCOL_ERROR_BEGIN && errorCode <= RI4ScriptErrors.AVR8_PROTOCOL_ERROR_END) {
            // One shared message covers all 256 AVR8 codes, and no case-specific exception is
            // thrown, so control reaches the ScriptFailed throw after the if/else.
            logger.log(Level.SEVERE, Errors.getString("AVR8_PROTOCOL_ERROR", errorString));
        } else {
            // The cases come in two kinds: the ones that only log and break, then fall out to the
            // ScriptFailed throw, and the DAP and VPP cases that log and throw right away.
            switch (errorCode) {
            // For each plain case the constant's own name doubles as the message key, e.g.
            // GENERAL_ERROR logs the "GENERAL_ERROR" text filled with errorString.
            case RI4ScriptErrors.GENERAL_ERROR:
                logger.log(Level.SEVERE, Errors.getString("GENERAL_ERROR", errorString));
                break;
            case RI4ScriptErrors.GENERAL_ERROR_GENERAL_TIMEOUT:
                logger.log(Level.SEVERE, Errors.getString("GENERAL_ERROR_GENERAL_TIMEOUT", errorString));
                break;
            case RI4ScriptErrors.GENERAL_ERROR_COMPARE_FAIL:
                logger.log(Level.SEVERE, Errors.getString("GENERAL_ERROR_COMPARE_FAIL", errorString));
                break;
            case RI4ScriptErrors.GENERAL_ERROR_DIVIDE_BY_ZERO:
                logger.log(Level.SEVERE, Errors.getString("GENERAL_ERROR_DIVIDE_BY_ZERO", errorString));
                break;
            case RI4ScriptErrors.GENERAL_ERROR_LOOP_TIMEOUT:
                logger.log(Level.SEVERE, Errors.getString("GENERAL_ERROR_LOOP_TIMEOUT", errorString));
                break;
            case RI4ScriptErrors.GENERAL_ERROR_LARGE_INPUT:
                logger.log(Level.SEVERE, Errors.getString("GENERAL_ERROR_LARGE_INPUT", errorString));
                break;
            // Parameter errors have the single code 0x200, so any detail must come from
            // errorString.
            case RI4ScriptErrors.PARAM_ERROR:
                logger.log(Level.SEVERE, Errors.getString("PARAM_ERROR", errorString));
                break;
            case RI4ScriptErrors.POWER_ERROR_VDD_TOO_LOW:
                logger.log(Level.SEVERE, Errors.getString("POWER_ERROR_VDD_TOO_LOW", errorString));
                break;
            case RI4ScriptErrors.POWER_ERROR_VDD_TOO_HIGH:
                logger.log(Level.SEVERE, Errors.getString("POWER_ERROR_VDD_TOO_HIGH", errorString));
                break;
            case RI4ScriptErrors.POWER_ERROR_VPP_TOO_LOW:
                logger.log(Level.SEVERE, Errors.getString("POWER_ERROR_VPP_TOO_LOW", errorString));
                break;
            case RI4ScriptErrors.POWER_ERROR_VPP_TOO_HIGH:
                logger.log(Level.SEVERE, Errors.getString("POWER_ERROR_VPP_TOO_HIGH", errorString));
                break;
            case RI4ScriptErrors.POWER_ERROR_POWER_SOURCE_CONFLICT:
                logger.log(Level.SEVERE, Errors.getString("POWER_ERROR_POWER_SOURCE_CONFLICT", errorString));
                break;
            case RI4ScriptErrors.POWER_ERROR_NO_POWER_SOURCE:
                logger.log(Level.SEVERE, Errors.getString("POWER_ERROR_NO_POWER_SOURCE", errorString));
                break;
            case RI4ScriptErrors.POWER_ERROR_9V_NOT_DETECTED:
                logger.log(Level.SEVERE, Errors.getString("POWER_ERROR_9V_NOT_DETECTED", errorString));
                break;
            case RI4ScriptErrors.POWER_ERROR_TARGET_DISCHARGING_SLOWLY:
                logger.log(Level.SEVERE, Errors.getString("POWER_ERROR_TARGET_DISCHARGING_SLOWLY", errorString));
                break;
            // Throws inside the case, so this code never produces the generic ScriptFailed
            // exception; callers can catch the Pickit4 kind to react to it separately.
            case RI4ScriptErrors.POWER_ERROR_PK4_HW_LIMITATION_VDD_MIN_FOR_PROPER_VPP_EXCURSION:
                logger.log(Level.SEVERE, Errors.getString("POWER_ERROR_PICKIT_SET_VPP_FAILED_TO_REACH_REQUESTED_VPP", errorString));
                throw new RI4ControllerException(RI4EnumExceptions.Pickit4SetVppTimeoutWithVppHardwareLimitation, Errors.getString("NON_AVR_ERROR_MESSAGE_PICKIT_4_SET_VPP_TIMEOUT_WITH_VPP_HARDWARE_LIMITATION"));
            // Uses the same exception kind as the case above but a different message key for the
            // exception text.
            case RI4ScriptErrors.POWER_ERROR_PICKIT_SET_VPP_FAILED_TO_REACH_REQUESTED_VPP:
                logger.log(Level.SEVERE, Errors.getString("POWER_ERROR_PK4_HW_LIMITATION_VDD_MIN_FOR_PROPER_VPP_EXCURSION", errorString));
                throw new RI4ControllerException(RI4EnumExceptions.Pickit4SetVppTimeoutWithVppHardwareLimitation, Errors.getString("ERROR_MESSAGE_PICKIT_SET_VPP_TIMEOUT_WITHOUT_VPP_HARDWARE_LIMITATION"));
            // Utility errors, like the parameter error, have one code for the whole block.
            case RI4ScriptErrors.UTIL_ERROR:
                logger.log(Level.SEVERE, Errors.getString("UTIL_ERROR", errorString));
                break;
            case RI4ScriptErrors.BUFMGMT_ERROR_BUFFER_FULL:
                logger.log(Level.SEVERE, Errors.getString("BUFMGMT_ERROR_BUFFER_FULL", errorString));
                break;
            case RI4ScriptErrors.BUFMGMT_ERROR_READING_TOO_MANY:
                logger.log(Level.SEVERE, Errors.getString("BUFMGMT_ERROR_READING_TOO_MANY", errorString));
                break;
            case RI4ScriptErrors.BUFMGMT_ERROR_RESULTS_OVERFLOW:
                logger.log(Level.SEVERE, Errors.getString("BUFMGMT_ERROR_RESULTS_OVERFLOW", errorString));
                break;
            case RI4ScriptErrors.BUFMGMT_ERROR_MALFORMED_COMMAND:
                // The only plain case that passes scriptName into its message; the "GENERAL_ERROR"
                // text built from errorString is appended to the same log line, so one entry
                // carries both texts.
                logger.log(Level.SEVERE, Errors.getString("BUFMGMT_ERROR_MALFORMED_COMMAND", scriptName, errorString) + Errors.getString("GENERAL_ERROR", errorString));
                break;
            case RI4ScriptErrors.BUFMGMT_ERROR_PARAM_BUF_UNDERFLOW:
                logger.log(Level.SEVERE, Errors.getString("BUFMGMT_ERROR_PARAM_BUF_UNDERFLOW", errorString));
                break;
            case RI4ScriptErrors.BUFMGMT_ERROR_SCRATCHPAD_UNDERFLOW:
                logger.log(Level.SEVERE, Errors.getString("BUFMGMT_ERROR_SCRATCHPAD_UNDERFLOW", errorString));
                break;
            case RI4ScriptErrors.BUFMGMT_ERROR_SCRATCHPAD_OVERFLOW:
                logger.log(Level.SEVERE, Errors.getString("BUFMGMT_ERROR_SCRATCHPAD_OVERFLOW", errorString));
                break;
            // JTAG, PIC32 JTAG and PIC24 cases log their message and then fall to ScriptFailed
            // like the other plain cases.
            case RI4ScriptErrors.JTAG_ERROR_TIMEOUT:
                logger.log(Level.SEVERE, Errors.getString("JTAG_ERROR_TIMEOUT", errorString));
                break;
            case RI4ScriptErrors.JTAG_ERROR_PROCESSOR_NOT_READY:
                logger.log(Level.SEVERE, Errors.getString("JTAG_ERROR_PROCESSOR_NOT_READY", errorString));
                break;
            case RI4ScriptErrors.PIC32JTAG_ERROR_CPU_OUT_OF_SYNC:
                logger.log(Level.SEVERE, Errors.getString("PIC32JTAG_ERROR_CPU_OUT_OF_SYNC", errorString));
                break;
            case RI4ScriptErrors.PIC24_ERROR_PE_TIMEOUT:
                logger.log(Level.SEVERE, Errors.getString("PIC24_ERROR_PE_TIMEOUT", errorString));
                break;
            // FPGA and SST25 cases are matched by exact value, so their shared 0x900 block needs
            // no extra handling.
            case RI4ScriptErrors.FPGA_ERROR_TIMEOUT:
                logger.log(Level.SEVERE, Errors.getString("FPGA_ERROR_TIMEOUT", errorString));
                break;
            case RI4ScriptErrors.FPGA_CANNOT_READ_MAGIC_KEY:
                logger.log(Level.SEVERE, Errors.getString("FPGA_CANNOT_READ_MAGIC_KEY", errorString));
                break;
            case RI4ScriptErrors.SST25_CANNOT_ACCESS:
                logger.log(Level.SEVERE, Errors.getString("SST25_CANNOT_ACCESS", errorString));
                break;
            case RI4ScriptErrors.SST25_WRITE_FAIL:
                logger.log(Level.SEVERE, Errors.getString("SST25_WRITE_FAIL", errorString));
                break;
            case RI4ScriptErrors.SST25_VERIFY_FAIL:
                logger.log(Level.SEVERE, Errors.getString("SST25_VERIFY_FAIL", errorString));
                break;
            case RI4ScriptErrors.SST25_BLANKCHECK_FAIL:
                logger.log(Level.SEVERE, Errors.getString("SST25_BLANKCHECK_FAIL", errorString));
                break;
            // Debug and PT cases follow the same log-then-break pattern.
            case RI4ScriptErrors.DEBUG_ERROR_ECHO_NOT_RECEIVED:
                logger.log(Level.SEVERE, Errors.getString("DEBUG_ERROR_ECHO_NOT_RECEIVED", errorString));
                break;
            case RI4ScriptErrors.DEBUG_ERROR_TIMEOUT:
                logger.log(Level.SEVERE, Errors.getString("DEBUG_ERROR_TIMEOUT", errorString));
                break;
            case RI4ScriptErrors.PT_INVALID_COMMAND:
                logger.log(Level.SEVERE, Errors.getString("PT_INVALID_COMMAND", errorString));
                break;
            // SSM cases map one to one onto log keys of the same name.
            case RI4ScriptErrors.SSM_ERROR_HALT_TIMEOUT:
                logger.log(Level.SEVERE, Errors.getString("SSM_ERROR_HALT_TIMEOUT", errorString));
                break;
            case RI4ScriptErrors.SSM_ERROR_CANT_READ_EMU:
                logger.log(Level.SEVERE, Errors.getString("SSM_ERROR_CANT_READ_EMU", errorString));
                break;
            case RI4ScriptErrors.SSM_ERROR_CANT_WRITE_EMU:
                logger.log(Level.SEVERE, Errors.getString("SSM_ERROR_CANT_WRITE_EMU", errorString));
                break;
            case RI4ScriptErrors.SSM_ERROR_READ_RESPONSE_FAILED:
                logger.log(Level.SEVERE, Errors.getString("SSM_ERROR_READ_RESPONSE_FAILED", errorString));
                break;
            case RI4ScriptErrors.SSM_ERROR_SEND_DEBUG_CMD_FAILED:
                logger.log(Level.SEVERE, Errors.getString("SSM_ERROR_SEND_DEBUG_CMD_FAILED", errorString));
                break;
            case RI4ScriptErrors.SSM_ERROR_SEND_DEBUG_DATA_FAILED:
                logger.log(Level.SEVERE, Errors.getString("SSM_ERROR_SEND_DEBUG_DATA_FAILED", errorString));
                break;
            case RI4ScriptErrors.SSM_ERROR_READ_RAM_FAILED:
                logger.log(Level.SEVERE, Errors.getString("SSM_ERROR_READ_RAM_FAILED", errorString));
                break;
            case RI4ScriptErrors.SSM_ERROR_WRITE_RAM_FAILED:
                logger.log(Level.SEVERE, Errors.getString("SSM_ERROR_WRITE_RAM_FAILED", errorString));
                break;
            case RI4ScriptErrors.SSM_ERROR_RECV_DEBUG_DATA_FAILED:
                logger.log(Level.SEVERE, Errors.getString("SSM_ERROR_RECV_DEBUG_DATA_FAILED", errorString));
                break;
            // PTGeneric cases cover 0xd01 through 0xd0C; each logs its own key before the final
            // ScriptFailed throw.
            case RI4ScriptErrors.PTG_VERIFY_FAILED:
                logger.log(Level.SEVERE, Errors.getString("PTG_VERIFY_FAILED", errorString));
                break;
            case RI4ScriptErrors.PTG_FILE_NOT_FOUND:
                logger.log(Level.SEVERE, Errors.getString("PTG_FILE_NOT_FOUND", errorString));
                break;
            case RI4ScriptErrors.PTG_MPY_FILE_NOT_FOUND:
                logger.log(Level.SEVERE, Errors.getString("PTG_MPY_FILE_NOT_FOUND", errorString));
                break;
            case RI4ScriptErrors.PTG_MICROPYTHON_EXCEPTION:
                logger.log(Level.SEVERE, Errors.getString("PTG_MICROPYTHON_EXCEPTION", errorString));
                break;
            case RI4ScriptErrors.PTG_MICROPYTHON_MEMORY_ERROR:
                logger.log(Level.SEVERE, Errors.getString("PTG_MICROPYTHON_MEMORY_ERROR", errorString));
                break;
            case RI4ScriptErrors.PTG_SDCARD_NOT_FOUND:
                logger.log(Level.SEVERE, Errors.getString("PTG_SDCARD_NOT_FOUND", errorString));
                break;
            case RI4ScriptErrors.PTG_SDCARD_ERROR:
                logger.log(Level.SEVERE, Errors.getString("PTG_SDCARD_ERROR", errorString));
                break;
            case RI4ScriptErrors.PTG_FILESIZE_ERROR:
                logger.log(Level.SEVERE, Errors.getString("PTG_FILESIZE_ERROR", errorString));
                break;
            case RI4ScriptErrors.PTG_BUFFER_ERROR:
                logger.log(Level.SEVERE, Errors.getString("PTG_BUFFER_ERROR", errorString));
                break;
            case RI4ScriptErrors.PTG_FILE_READ_ERROR:
                logger.log(Level.SEVERE, Errors.getString("PTG_FILE_READ_ERROR", errorString));
                break;
            case RI4ScriptErrors.PTG_POWER_ERROR:
                logger.log(Level.SEVERE, Errors.getString("PTG_POWER_ERROR", errorString));
                break;
            case RI4ScriptErrors.PTG_SD_NO_MORE_DATA:
                logger.log(Level.SEVERE, Errors.getString("PTG_SD_NO_MORE_DATA", errorString));
                break;
            // From here each DAP case logs under its own RDDI_ key and throws at once, with an
            // exception message taken from a key without the RDDI_ prefix.
            case RDDI_DAP_MULTI_REG_CMD_ERR:
                logger.log(Level.SEVERE, Errors.getString("RDDI_DAP_MULTI_REG_CMD_ERR", errorString));
                throw new RI4ControllerException(RI4EnumExceptions.DapOperationTimeout, Errors.getString("DAP_MULTI_REG_CMD_ERR"));
            case RDDI_DAP_DAP_IN_USE:
                logger.log(Level.SEVERE, Errors.getString("RDDI_DAP_DAP_IN_USE", errorString));
                throw new RI4ControllerException(RI4EnumExceptions.DapOperationTimeout, Errors.getString("DAP_IN_USE"));
            case RDDI_DAP_NOT_CONFIGURED:
                logger.log(Level.SEVERE, Errors.getString("RDDI_DAP_NOT_CONFIGURED", errorString));
                throw new RI4ControllerException(RI4EnumExceptions.DapOperationTimeout, Errors.getString("DAP_NOT_CONFIGURED"));
            case RDDI_DAP_NOT_CONNECTED:
                logger.log(Level.SEVERE, Errors.getString("RDDI_DAP_NOT_CONNECTED", errorString));
                throw new RI4ControllerException(RI4EnumExceptions.DapOperationTimeout, Errors.getString("DAP_NOT_CONNECTED"));
            case RDDI_DAP_CONFIG_CONNECTED:
                logger.log(Level.SEVERE, Errors.getString("RDDI_DAP_CONFIG_CONNECTED", errorString));
                throw new RI4ControllerException(RI4EnumExceptions.DapOperationTimeout, Errors.getString("DAP_CONFIG_CONNECTED"));
            case RDDI_DAP_CONNECT_IN_USE:
                logger.log(Level.SEVERE, Errors.getString("RDDI_DAP_CONNECT_IN_USE", errorString));
                throw new RI4ControllerException(RI4EnumExceptions.DapOperationTimeout, Errors.getString("DAP_CONNECT_IN_USE"));
            case RDDI_DAP_LEVEL1_NOT_IMPL:
                logger.log(Level.SEVERE, Errors.getString("RDDI_DAP_LEVEL1_NOT_IMPL", errorString));
                throw new RI4ControllerException(RI4EnumExceptions.DapOperationTimeout, Errors.getString("DAP_LEVEL1_NOT_IMPL"));
            case RDDI_DAP_LEVEL2_NOT_IMPL:
                logger.log(Level.SEVERE, Errors.getString("RDDI_DAP_LEVEL2_NOT_IMPL", errorString));
                throw new RI4ControllerException(RI4EnumExceptions.DapOperationTimeout, Errors.getString("DAP_LEVEL2_NOT_IMPL"));
            case RDDI_DAP_CONFIG_FAILED:
                logger.log(Level.SEVERE, Errors.getString("RDDI_DAP_CONFIG_FAILED", errorString));
                throw new RI4ControllerException(RI4EnumExceptions.DapOperationTimeout, Errors.getString("DAP_CONFIG_FAILED"));
            case RDDI_DAP_CONFIG_FILE_NOT_FOUND:
                logger.log(Level.SEVERE, Errors.getString("RDDI_DAP_CONFIG_FILE_NOT_FOUND", errorString));
                throw new RI4ControllerException(RI4EnumExceptions.DapOperationTimeout, Errors.getString("DAP_CONFIG_FILE_NOT_FOUND"));
            case RDDI_DAP_CONFIG_FILE_INVALID:
                logger.log(Level.SEVERE, Errors.getString("RDDI_DAP_CONFIG_FILE_INVALID", errorString));
                throw new RI4ControllerException(RI4EnumExceptions.DapOperationTimeout, Errors.getString("DAP_CONFIG_FILE_INVALID"));
            case RDDI_DAP_CONNECT_FAILED:
                logger.log(Level.SEVERE, Errors.getString("RDDI_DAP_CONNECT_FAILED", errorString));
                throw new RI4ControllerException(RI4EnumExceptions.DapOperationTimeout, Errors.getString("DAP_CONNECT_FAILED"));
            case RDDI_DAP_CONNECTION_LOST:
                logger.log(Level.SEVERE, Errors.getString("RDDI_DAP_CONNECTION_LOST", errorString));
                throw new RI4ControllerException(RI4EnumExceptions.DapOperationTimeout, Errors.getString("DAP_CONNECTION_LOST"));
            // The only DAP case that throws DapOperationFailed; every other DAP case in this
            // switch throws DapOperationTimeout.
            case RDDI_DAP_OPERATION_FAILED:
                logger.log(Level.SEVERE, Errors.getString("RDDI_DAP_OPERATION_FAILED", errorString));
                throw new RI4ControllerException(RI4EnumExceptions.DapOperationFailed, Errors.getString("DAP_OPERATION_FAILED"));
            case RDDI_DAP_OPERATION_TIMEOUT:
                logger.log(Level.SEVERE, Errors.getString("RDDI_DAP_OPERATION_TIMEOUT", errorString));
                throw new RI4ControllerException(RI4EnumExceptions.DapOperationTimeout, Errors.getString("DAP_OPERATION_TIMEOUT"));
            case RDDI_DAP_DP_STICKY_ERR:
                logger.log(Level.SEVERE, Errors.getString("RDDI_DAP_DP_STICKY_ERR", errorString));
                throw new RI4ControllerException(RI4EnumExceptions.DapOperationTimeout, Errors.getString("DAP_DP_STICKY_ERR"));
            case RDDI_DAP_NCONT_STALL:
                logger.log(Level.SEVERE, Errors.getString("RDDI_DAP_NCONT_STALL", errorString));
                throw new RI4ControllerException(RI4EnumExceptions.DapOperationTimeout, Errors.getString("DAP_NCONT_STALL"));
            case RDDI_DAP_BAD_REGISTER_ID:
                logger.log(Level.SEVERE, Errors.getString("RDDI_DAP_BAD_REGISTER_ID", errorString));
                throw new RI4ControllerException(RI4EnumExceptions.DapOperationTimeout, Errors.getString("DAP_BAD_REGISTER_ID"));
            case RDDI_DAP_REGISTER_NOT_SUPPORTED:
                logger.log(Level.SEVERE, Errors.getString("RDDI_DAP_REGISTER_NOT_SUPPORTED", errorString));
                throw new RI4ControllerException(RI4EnumExceptions.DapOperationTimeout, Errors.getString("DAP_REGISTER_NOT_SUPPORTED"));
            case RDDI_DAP_NO_MATCH:
                logger.log(Level.SEVERE, Errors.getString("RDDI_DAP_NO_MATCH", errorString));
                throw new RI4ControllerException(RI4EnumExceptions.DapOperationTimeout, Errors.getString("DAP_NO_MATCH"));
            case RDDI_DAP_MEMAP_UNSUPPORTED:
                logger.log(Level.SEVERE, Errors.getString("RDDI_DAP_MEMAP_UNSUPPORTED", errorString));
                throw new RI4ControllerException(RI4EnumExceptions.DapOperationTimeout, Errors.getString("DAP_MEMAP_UNSUPPORTED"));
            // Matches the bare literal 0x1015, which equals RDDI_TARGET_COMMAND_RESPONSE_TOO_SMALL
            // today; if that constant or RDDI_DAP_BEGIN changes, this label does not follow.
            case 0x1015:
                logger.log(Level.SEVERE, Errors.getString("RDDI_TARGET_COMMAND_RESPONSE_TOO_SMALL", errorString));
                throw new RI4ControllerException(RI4EnumExceptions.DapOperationTimeout, Errors.getString("DAP_TARGET_COMMAND_RESPONSE_TOO_SMALL"));
            // The same applies to 0x1016, which currently equals RDDI_TARGET_CMD_ERROR.
            case 0x1016:
                logger.log(Level.SEVERE, Errors.getString("RDDI_TARGET_CMD_ERROR", errorString));
                throw new RI4ControllerException(RI4EnumExceptions.DapOperationTimeout, Errors.getString("DAP_TARGET_CMD_ERROR"));
            // And to 0x1017, which currently equals RDDI_COMMUNICATION_ERROR.
            case 0x1017:
                logger.log(Level.SEVERE, Errors.getString("RDDI_COMMUNICATION_ERROR", errorString));
                throw new RI4ControllerException(RI4EnumExceptions.DapOperationTimeout, Errors.getString("DAP_COMMUNICATION_ERROR"));
            // Reached by any code without a case, such as 0, 0xd00 or 0x1018, and also by negative
            // values; the code is logged as unknown and still ends in ScriptFailed.
            default:
                logger.log(Level.SEVERE, Errors.getString("DEFAULT_UNKNOWN_ERRORCODE", errorString));
                break;
          }
        }
        // Reached by the AVR8 branch and by every case that breaks; the exception message is built
        // from scriptName and errorString, so the caller learns which script failed even when the
        // code was unknown.
        throw new RI4ControllerException(RI4EnumExceptions.ScriptFailed,Errors.getString("SCRIPT_FAILED_EXPLANATION",scriptName, errorString));
    }
}
