/*
 * Names the simulator core's error, warning and note codes in three enumerations. Each begins with
 * a NONE constant, and because ordinal() follows declaration order, inserting a constant shifts
 * the ordinal of every later constant in that enumeration.
 */
package com.microchip.mplab.mdbcore.simulator.pic16;

public class MessageCodes {

    public enum errorMessageCodes{
        CORE_ERR_NONE,
        CORE_ERR_STACK_OV,
        CORE_ERR_STACK_UF,
        CORE_ERR_UNIMPLEMENTED_RAMACCESS,
        CORE_ERR_ODD_PROMWORDACCESS,
        CORE_ERR_INVALID_INDDEST,
        CORE_ERR_INVALID_INTERNAL_MEMORY_ACCESS,
    };
    public enum warningMessageCodes{
        CORE_WARN_NONE,
        CORE_WARN_IOPUW_RESET,
        CORE_WARN_WDT_RESET,
        CORE_WARN_WDT_BREAK,
        CORE_WARN_WDT_WAKE,
        CORE_WARN_INVALID_PROG_MODE,
        CORE_WARN_IPMA_RESET,
        CORE_WARN_SW_RESET,
        CORE_WARN_SFR_RESPONSE,
        CORE_WARN_SFR_STIMULUS,
        CORE_WARN_CONFIG_PROG_MODE_UNSUPPORTED,
        CORE_WARN_TRACEBUFFER_FULL,
        CORE_WARN_SFR_MESSAGE,
        CORE_WARN_STIMULUS_MESSAGE,
        CORE_WARN_PC_WRAP_OVER,
    };
    public enum NoteMessageCodes{
        CORE_NOTE_NONE,
        CORE_NOTE_USER,
        CORE_NOTE_COMPLEX_BP,
    };
}
