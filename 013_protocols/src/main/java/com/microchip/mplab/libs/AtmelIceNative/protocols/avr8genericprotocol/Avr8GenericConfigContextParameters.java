package com.microchip.mplab.libs.AtmelIceNative.protocols.avr8genericprotocol;

/**
 * Configuration context parameters for the AVR8 generic protocol communication.
 */
public final class Avr8GenericConfigContextParameters {

    /** A specific debugging or programming variant. */
    public static final int AVR8_CONFIG_VARIANT = 0x00;
    
    
    /** Get the current function of the tool, or selects the corresponding variant (debugging or programming). */
    public static final int AVR8_CONFIG_FUNCTION = 0x01;

} // end Avr8GenericConfigContextParameters class
