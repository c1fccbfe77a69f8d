package com.microchip.mplab.libs.AtmelIceNative.protocols.avr8genericprotocol;

/**
 * Stepping level definitions for the AVR8 generic protocol.
 */
public final class Avr8GenericSteppingLevels {

    /** AVR8 low level. */
    public static final int LOW_LEVEL = 0x01;

} // end Avr8GenericSteppingLevels class
