package com.microchip.mplab.libs.AtmelIceNative.protocols.avr8genericprotocol;

/**
 * AVR8 session context parameters for the SET_SESSION command set.
 */
public final class Avr8GenericSessionContextParameters {

    /** The main program counter register. */
    public static final int AVR8_SESSION_MAIN_PC = 0x00;

} // end Avr8GenericSessionContextParameters class
