package com.microchip.mplab.libs.AtmelIceNative.protocols.avr8genericprotocol;

/**
 * Erase mode definitions for the XMEGA AVR8_ERASE command.
 */
public final class Avr8GenericXmegaEraseModes {

    /** Performs a chip erase on the XMEGA. */
    public static final int XMEGA_ERASE_CHIP = 0x00;


    /** Performs an application section erase on the XMEGA. */
    public static final int XMEGA_ERASE_APP = 0x01;


    /** Performs a boot section erase on the XMEGA. */
    public static final int XMEGA_ERASE_BOOT = 0x02;


    /** Performs an EEPROM erase on the XMEGA. */
    public static final int XMEGA_ERASE_EEPROM = 0x03;


    /** Performs an application section page erase on the XMEGA. */
    public static final int XMEGA_ERASE_APP_PAGE = 0x04;


    /** Performs a boot section page erase on the XMEGA. */
    public static final int XMEGA_ERASE_BOOT_PAGE = 0x05;


    /** Performs an EEPROM page erase on the XMEGA. */
    public static final int XMEGA_ERASE_EEPROM_PAGE = 0x06;


    /** Performs a user signature erase on the XMEGA. */
    public static final int XMEGA_ERASE_USERSIG = 0x07;

} // end Avr8GenericXmegaEraseModes class
