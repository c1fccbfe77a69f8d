package com.microchip.mplab.libs.AtmelIceNative.protocols.avr8genericprotocol;

/**
 * Event definitions for the AVR8 generic protocol communication.
 */
public final class Avr8GenericEvents {

    /** Break event. */
    public static final int EVT_AVR8_BREAK = 0x40;


    /** IDR event. */
    public static final int EVT_AVR8_IDR = 0x41;
 
} // end Avr8GenericEvents class
