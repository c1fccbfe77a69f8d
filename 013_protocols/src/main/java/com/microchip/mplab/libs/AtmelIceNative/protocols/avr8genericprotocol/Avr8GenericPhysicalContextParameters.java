package com.microchip.mplab.libs.AtmelIceNative.protocols.avr8genericprotocol;

/**
 * AVR8 physical context parameters for the GET_PHYSICAL and SET_PHYSICAL command sets.
 */
public final class Avr8GenericPhysicalContextParameters {

    /** The Physical interface in use. */
    public static final int AVR8_PHYSICAL_INTERFACE = 0x00;


    /** Position of target device in a JTAG chain. */
    public static final int AVR8_PHYSICAL_JTAG_DAISY = 0x01;


    /** The divisions of the main target clock used for the debugWIRE clock. */
    public static final int AVR8_PHYSICAL_DW_CLK_DIV = 0x10;


    /** The maximum clock value to use for debugWIRE. */
    public static final int AVR8_PHYSICAL_DW_CLK_MAX = 0x11;


    /** The initial ISP programming clock. */
    public static final int AVR8_PHYSICAL_MEGA_PROG_CLK = 0x20;


    /** The debugging interface clock for Mega devices. */
    public static final int AVR8_PHYSICAL_MEGA_DEBUG_CLK = 0x21;


    /** The JTAG interface clock for XMEGA devices. */
    public static final int AVR8_PHYSICAL_XMEGA_JTAG_CLK = 0x30;


    /** The PDI interface clock for XMEGA devices. */
    public static final int AVR8_PHYSICAL_XMEGA_PDI_CLK = 0x31;


    /** The UPDI interface clock for Ultra devices. */
    public static final int AVR8_PHYSICAL_ULTRA_PDI_CLK = 0x40;

} // end Avr8GenericPhysicalContextParameters class
