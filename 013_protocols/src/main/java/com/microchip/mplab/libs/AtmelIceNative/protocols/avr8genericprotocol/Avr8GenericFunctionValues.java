package com.microchip.mplab.libs.AtmelIceNative.protocols.avr8genericprotocol;

/**
 * AVR8 generic function configuration values.
 */
public final class Avr8GenericFunctionValues {

    /** The function is none. */
    public static final int AVR8_FUNCTION_NONE = 0;
    
    
    /** The function is programming. */
    public static final int AVR8_FUNCTION_PROGRAMMING = 1;
    
    
    /** The function is debugging. */
    public static final int AVR8_FUNCTION_DEBUGGING = 2;

} // end Avr8GenericFunctionValues class
