/*
 * Defines two enums of core warning and error codes.
 */
package com.microchip.mplab.mdbcore.simulator.pic32;

public class PIC32MessageCodes {

    /**
     * The trailing numbers match each constant's ordinal(), which depends on declaration order;
     * inserting a constant in the middle shifts every number after it.
     */
    public enum ECoreWarning {
        NONE ,                              // 0
        IOP_RESET,                          // 1
        WDT_RESET,                          // 2
        WDT_BREAK,                          // 3
        WDT_WAKE,                           // 4
        INSTR_NOT_32_64_COMPLIANT,          // 5
        INVALID_PROG_MODE,                  // 6
        IPMA_RESET,                         // 7
        SW_RESET,                           // 8
        SFR_RESPONSE,                       // 9
        SFR_STIMULUS,                       // 10
        TRACEBUFFER_FULL,                   // 11
        SFR_MESSAGE,                        // 12
        STIMULUS_MESSAGE,                   // 13
        RMW_SC_NOT_PRECEEDED_BY_LL,         // 14
        RMW_MEMORY_ACCESS_OCCURRED,         // 15
        RMW_ADDR_DIFF,                      // 16
        DIV_BY_ZERO,                        // 17
        RESERVED_INSTRUCTION,               // 18
        WDT_WINDOW_NOT_RECOMMENDED           //19
         
    } ;


    /**
     * NONE is first, so it has ordinal 0, as in ECoreWarning.
     */
    public enum ECoreError {
        NONE,
        STACK,
        ODD_WORDACCESS,
        UNIMPLEMENTED_RAMACCESS,
        UNIMPLEMENTED_PROMACCESS,
        ERR_UNIMPLEMENTED_PERIPHACCESS,
        VECTOR_SPACING,
        INT_COMPATABILITY_BAD_USE
    } ;





}
