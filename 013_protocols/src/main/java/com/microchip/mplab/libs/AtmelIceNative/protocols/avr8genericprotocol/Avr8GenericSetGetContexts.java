package com.microchip.mplab.libs.AtmelIceNative.protocols.avr8genericprotocol;

/**
 * AVR8 context parameters for the GET_CONTEXT and SET_CONTEXT commands.
 */
public final class Avr8GenericSetGetContexts {

    /** AVR8 configuration context. */
    public static final int AVR8_CONTEXT_CONFIG = 0x00;


    /** AVR8 physical context. */
    public static final int AVR8_CONTEXT_PHYSICAL = 0x01;

    
    /** AVR8 device context. */
    public static final int AVR8_CONTEXT_DEVICE = 0x02;


    /** AVR8 options context. */
    public static final int AVR8_CONTEXT_OPTIONS = 0x03;


    /** AVR8 session context. */
    public static final int AVR8_CONTEXT_SESSION = 0x04;


    /** AVR8 test context. */
    public static final int AVR8_CONTEXT_TEST = 0x80;

} // end Avr8GenericSetGetContexts class
