package com.microchip.mplab.libs.AtmelIceNative.protocols.avr8genericprotocol;

/**
 * Response definitions for the AVR8 generic protocol communication.
 */
public final class Avr8GenericResponses {

    /** Indicates a successful response has been received. */
    public static final int RSP_AVR8_OK = 0x80;


    /** An AVR8 list response has been received. */
    public static final int RSP_AVR8_LIST = 0x81;


    /** A data response has been received. */
    public static final int RSP_AVR8_DATA = 0x84;


    /** A PC response has been received. */
    public static final int RSP_AVR8_PC = 0x83;


    /** A failure response has been received. */
    public static final int RSP_AVR8_FAILED = 0xA0;

} // end Avr8GenericResponses class
