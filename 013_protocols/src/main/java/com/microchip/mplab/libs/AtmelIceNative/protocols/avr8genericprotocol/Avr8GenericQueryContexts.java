package com.microchip.mplab.libs.AtmelIceNative.protocols.avr8genericprotocol;

/**
 * AVR8 query context definitions for the AVR8_QUERY command.
 */
public final class Avr8GenericQueryContexts {


    /** Returns a list of the commands supported by the AVR8 generic protocol. */
    public static final int AVR8_QUERY_COMMANDS = 0x00;


    /** Returns a list of the known families for which the tool can interact with. */
    public static final int AVR8_QUERY_FAMILIES = 0x01;


    /** Returns a list of the functions available for the microcontroller. */
    public static final int AVR8_QUERY_FUNCTIONS = 0x02;


    /** Returns a list of the physical interfaces available for the microcontroller. */
    public static final int AVR8_QUERY_INTERFACES = 0x03;


    /** Returns device information obtained from the ATDF for the attached or selected microcontroller. */
    public static final int AVR8_QUERY_DEVICE = 0x04;


    /** Returns the configuration of the microcontroller. */
    public static final int AVR8_QUERY_CONFIGURATION = 0x05;


    /** Returns a list of the variants available for the microcontroller. */
    public static final int AVR8_QUERY_VARIANTS = 0x06;


    /** Returns a list of the memtypes the microcontroller can read for the attached or selected microcontroller. */
    public static final int AVR8_QUERY_READ_MEMTYPES = 0x07;


    /** Returns a list of the memtypes the microcontroller can write for the attached or selected microcontroller. */
    public static final int AVR8_QUERY_WRITE_MEMTYPES = 0x08;

} // end Avr8GenericQueryContexts class
