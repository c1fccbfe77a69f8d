package com.microchip.mplab.libs.AtmelIceNative.protocols.avr8genericprotocol;

/**
 * Configuration test parameters for the AVR8 generic protocol communication.
 */
public final class Avr8GenericConfigTestParameters {

   /** Is the target device running. */
    public static final int AVR8_TEST_TARGET_RUNNING = 0x00;
        
} // end Avr8GenericConfigTestParameters class
