package com.microchip.mplab.libs.AtmelIceNative.protocols.avr8genericprotocol;

/**
 * Configuration values for AVR8 device variants.
 */
public final class Avr8GenericVariantValues {

    /** Loopback variant for test. */
    public static final int AVR8_VARIANT_LOOPBACK = 0x00;


    /** Device variant is a TinyOCD, (a "new" debugWIRE part with PA0 as an RESET/OCD pin) */
    public static final int AVR8_VARIANT_TINYOCD = 0x01;


    /** Device variant is a MegaOCD, (a "old" debugWIRE part with the RESET pin as an OCD pin) */
    public static final int AVR8_VARIANT_MEGAOCD = 0x02;


    /** Device variant is ATxmega. */
    public static final int AVR8_VARIANT_XMEGA = 0x03;


    /** Device variant is Ultra. */
    public static final int AVR8_VARIANT_ULTRA = 0x04;


    /** Device variant is TinyX. */
    public static final int AVR8_VARIANT_TINYX = 0x05;


    /** Device variant is PIC16. */
    public static final int AVR8_VARIANT_PIC16 = 0x06;


    /** Device variant is none. */
    public static final int AVR8_VARIANT_NONE = 0xFF;

} // end Avr8GenericVariantValues class
