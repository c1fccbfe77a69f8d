package com.microchip.mplab.libs.AtmelIceNative.protocols.avr8genericprotocol;

/**
 * AVR8 option context parameters for the SET_OPTIONS and GET_OPTIONS sets.
 */
public final class Avr8GenericOptionsContextParameters {
    
    /** Enables or disables the use of timer in run mode - on by default */
    public static final int AVR8_OPTIONS_RUN_TIMERS = 0x00;


    /**
     * Enables or disables the use of LPM r0,Z and ST Z,r0
     * which temporarily modifies R0, messing up the user program
     * */
    public static final int AVR8_OPTIONS_DISABLE_DATA_BP = 0x01;


    /**
     * Disables the use of the Stack Pointer - on by default
     * When the stack pointer is used it wastes a stack level.
     * This option is on by default as it desirable to be
     * compatible with third party tools that are not aware of
     * this tool not using the stack pointer.
     * When multiple Stack levels are required, this option
     * can be disabled to avoid wasting that stack level.
     *
     * NOTE: This option has no effect on XMEGA.
     */
    public static final int AVR8_OPTIONS_NO_SP = 0x02;


    /** Enables or disables IDR Message Notification from the tool */
    public static final int AVR8_OPTIONS_ENABLE_IDR_MESSAGES = 0x03;


    /** Defines the polling rate for polling values from memory while the target device is in run mode */
    public static final int AVR8_OPTIONS_POLLING_INTERVAL = 0x04;


    /** Enables nap mode for JTAG targets when the target CPU is in idle (slow poll, fast poll, stop poll) */
    public static final int AVR8_OPTIONS_POWER_NAP = 0x05;


    /** Debugging HV UPDI part with stock BSL fitted */
    public static final int AVR8_OPTIONS_HV_UPDI_ENABLE = 0x06;


    /** Updi chip erase is required when part is in locked state. */
    public static final int AVR8_OPTIONS_CHIP_ERASE_TO_ENTER = 0x07;

} // end Avr8GenericOptionsContextParameters class
