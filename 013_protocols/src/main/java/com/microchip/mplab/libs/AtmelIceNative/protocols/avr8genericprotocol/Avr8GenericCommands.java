package com.microchip.mplab.libs.AtmelIceNative.protocols.avr8genericprotocol;

/**
 * Command definitions for the AVR8 generic protocol communication.
 */
public final class Avr8GenericCommands {

    /** Returns AVR8 generic device information from an ATDF. */
    public static final int CMD_AVR8_QUERY = 0x00;

    
    /** Set microcontroller configuration items. */
    public static final int CMD_AVR8_SET = 0x01;
    
    
    /** Gets microcontroller configuration items. */
    public static final int CMD_AVR8_GET = 0x02;


    /** Prepares for interaction with the ICE. */
    public static final int CMD_AVR8_ACTIVATE_PHYSICAL = 0x10;


    /** Stops all interaction with the ICE. */
    public static final int CMD_AVR8_DEACTIVATE_PHYSICAL = 0x11;

    
    /** Gets device ID information. */
    public static final int CMD_AVR8_GET_ID = 0x12;

    
    /** Attaches to the microcontroller. */
    public static final int CMD_AVR8_ATTACH = 0x13;


    /** Detaches from the microcontroller. */
    public static final int CMD_AVR8_DETACH = 0x14;


    /** Enters microcontroller programming mode. */
    public static final int CMD_AVR8_PROG_MODE_ENTER = 0x15;


    /** Leaves microcontroller programming mode. */
    public static final int CMD_AVR8_PROG_MODE_LEAVE = 0x16;


    /** Disables the debugWIRE interface, putting the AVR in ISP mode. */
    public static final int CMD_DISABLE_DEBUGWIRE = 0x17;


    /** Erases program or data memory. */
    public static final int CMD_AVR8_ERASE = 0x20;


    /** Reads program or data memory. */
    public static final int CMD_AVR8_MEMORY_READ = 0x21;


    /** Reads masked program or data memory. */
    public static final int CMD_AVR8_MEMORY_READ_MASKED = 0x22;


    /** Writes to program or data memory. */
    public static final int CMD_AVR8_MEMORY_WRITE = 0x23;


    /** Gets the memory CRC value. */
    public static final int CMD_AVR8_CRC = 0x24;


    /** Resets the microcontroller. */
    public static final int CMD_AVR8_RESET = 0x30;


    /** Puts the microcontroller into break. */
    public static final int CMD_AVR8_STOP = 0x31;


    /** Runs the microcontroller. */
    public static final int CMD_AVR8_RUN = 0x32;


    /** Runs to a specific location. */
    public static final int CMD_AVR8_RUN_TO_ADDRESS = 0x33;


    /** Steps the microcontroller. */
    public static final int CMD_AVR8_STEP = 0x34;
    

    /** Reads the current program counter. */
    public static final int CMD_AVR8_PC_READ = 0x35;


    /** Writes a new program counter location. */
    public static final int CMD_AVR8_PC_WRITE = 0x36;


    /** Sets a hardware breakpoint. */
    public static final int CMD_AVR8_HW_BREAK_SET = 0x40;


    /** Clears a hardware breakpoint. */
    public static final int CMD_AVR8_HW_BREAK_CLEAR = 0x41;


    /** Hardware breakpoint command for XMEGA devices. */
    public static final int CMD_AVR8_HW_BREAK_XMEGA = 0x42;


    /** Sets a software breakpoint. */
    public static final int CMD_AVR8_SW_BREAK_SET = 0x43;
    

    /** Clears a software breakpoint. */
    public static final int CMD_AVR8_SW_BREAK_CLEAR = 0x44;
    

    /** Clears all software breakpoints. */
    public static final int CMD_AVR8_SW_BREAK_CLEAR_ALL = 0x45;
    

    /** Commits software breakpoints to the microcontroller. */
    public static final int CMD_AVR8_SW_BREAK_COMMIT_NOW = 0x46;


    /** Erases a page of memory. */
    public static final int CMD_AVR8_PAGE_ERASE = 0x50;


    /** Executes a patch. */
    public static final int CMD_AVR8_EXECUTE_PATCH = 0x70;

} // end Avr8GenericCommands class
