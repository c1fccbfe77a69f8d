package com.microchip.mplab.libs.AtmelIceNative.protocols.avr8genericprotocol;

/**
 * Stepping modes for the AVR8_STEP command.
 */
public final class Avr8GenericSteppingModes {

    /** Step over. */
    public static final int STEP_OVER = 0x00;

    
    /** Step into. */
    public static final int STEP_INTO = 0x01;
    
    
    /** Step out. */
    public static final int STEP_OUT = 0x02;

} // end Avr8GenericSteppingModes class
