package com.microchip.mplab.libs.AtmelIceNative.protocols.commonprotocol;

/**
 * Device Families Values and Definitions
 *
 */
public final class DeviceFamilies {

    /**
     * Single Device
     */
    public static final int FAMILY_SINGLE_DEVICE = 0;
    /**
     * AVR8 Classic Family Device
     */
    public static final int FAMILY_AVR8_CLASSIC = 1;
    /**
     * AVR8 Mega Family Device
     */
    public static final int FAMILY_AVR8_MEGA = 2;
    /**
     * AVR8 Tiny Family Device
     */
    public static final int FAMILY_AVR8_TINY = 3;
    /**
     * AVR8 XMega Family Device
     */
    public static final int FAMILY_AVR8_XMEGA = 4;
    /**
     * AVR8 Tiny-Tiny Family Device
     */
    public static final int FAMILY_AVR8_TINYTINY = 5;
    /**
     * AVR32 Application Processor
     */
    public static final int FAMILY_AVR32_AP7 = 6;
    /**
     * AVR32 Micro-controller
     */
    public static final int FAMILY_AVR32_UC3 = 7;
    /**
     * AVR8 Ultra Family Device
     */
    public static final int FAMILY_AVR8_ULTRA = 8;
    /**
     * AVR8 Tiny-X Family Device
     */
    public static final int FAMILY_AVR8_TINYX = 9;
}
