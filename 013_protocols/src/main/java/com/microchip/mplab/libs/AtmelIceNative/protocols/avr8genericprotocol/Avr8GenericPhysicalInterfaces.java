package com.microchip.mplab.libs.AtmelIceNative.protocols.avr8genericprotocol;

/**
 * Possible physical interfaces for AVR8 devices for the GET_PHYSICAL and SET_PHYSICAL command sets.
 */
public final class Avr8GenericPhysicalInterfaces {
        
    /** AVR8 physical interface none. */
    public static final int AVR8_PHYSICAL_INTERFACE_NONE = 0x00;

    
    /** AVR8 physical interface ISP. */
    public static final int AVR8_PHYSICAL_INTERFACE_ISP = 0x01;


    /** AVR8 physical interface JTAG. */
    public static final int AVR8_PHYSICAL_INTERFACE_JTAG = 0x04;


    /** AVR8 physical interface debugWIRE. */
    public static final int AVR8_PHYSICAL_INTERFACE_DEBUGWIRE = 0x05;


    /** AVR8 physical interface PDI. */
    public static final int AVR8_PHYSICAL_INTERFACE_PDI = 0x06;


    /** AVR8 physical interface PDI 1-wire. */
    public static final int AVR8_PHYSICAL_INTERFACE_PDI_1W = 0x08;


    /** AVR8 physical interface PDI2. */
    public static final int AVR8_PHYSICAL_INTERFACE_PDI2 = 0x09;


    /** AVR8 physical interface PDI 3-wire. */
    public static final int AVR8_PHYSICAL_INTERFACE_PDI_3W = 0x0A;


    /** AVR8 physical interface ICSP. */
    public static final int AVR8_PHYSICAL_INTERFACE_ICSP = 0x0B;

} // end Avr8GenericPhysicalInterfaces class
