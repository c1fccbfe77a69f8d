package com.microchip.mplab.libs.AtmelIceNative.protocols.avr8genericprotocol;

/**
 * AVR8 memory types
 */
public final class Avr8GenericMemtypes {
        
    /** No memory type */
    public static final int MEMTYPE_NONE = 0x00;

    
    /** Internal RAM (Atmega) memory */
    public static final int MEMTYPE_SRAM = 0x20;


    /** EEPROM memory */
    public static final int MEMTYPE_EEPROM = 0x22;


    /** I/O shadow memory type */
    public static final int MEMTYPE_IO_SHADOW = 0x30;


    /** SPM memory type */
    public static final int MEMTYPE_SPM = 0xA0;


    /** Atmega flash page */
    public static final int MEMTYPE_FLASH_PAGE = 0xB0;


    /** Atmega EEPROM page */
    public static final int MEMTYPE_EEPROM_PAGE = 0xB1;


    /** Fuses memory type */
    public static final int MEMTYPE_FUSES = 0xB2;


    /** Lockbits memory type */
    public static final int MEMTYPE_LOCKBITS = 0xB3;


    /** Signature memory type */
    public static final int MEMTYPE_SIGNATURE = 0xB4;


    /** Oscillator calibration memory type */
    public static final int MEMTYPE_OSCCAL = 0xB5;


    /** CAN memory type */
    public static final int MEMTYPE_CAN = 0xB6;


    /** For XMEGA targets, this is the memory type sent when writing raw TBUS accesses */
    public static final int MEMTYPE_TBUS = 0xB7;


    /**
     * Internal register file for ATtiny/Atmega
     * IMPORTANT: This memory type is used internally by the backend, and is not meant to be used by API callers
     */
    public static final int MEMTYPE_REGFILE = 0xB8;


    /** For XMEGA targets, this is the memory type sent when writing raw TBUS accesses, specifically using 16-bit mode */
    public static final int MEMTYPE_TBUS_16 = 0xB9;


    /** Application flash memory */
    public static final int MEMTYPE_APPL_FLASH = 0xC0;


    /** Boot flash memory */
    public static final int MEMTYPE_BOOT_FLASH = 0xC1;


    /** Internally erases the page buffer and programs the page */
    public static final int MEMTYPE_APPL_FLASH_ATOMIC = 0xC2;


    /** Internally erases the page buffer and programs the page */
    public static final int MEMTYPE_BOOT_FLASH_ATOMIC = 0xC3;


    /** Internally erases the page buffer and programs the EEPROM page */
    public static final int MEMTYPE_EEPROM_ATOMIC = 0xC4;


    /** User signature row */
    public static final int MEMTYPE_USER_SIGNATURE = 0xC5;


    /** Calibration signature row */
    public static final int MEMTYPE_CALIBRATION_SIGNATURE = 0xC6;


    /** Raw flash memory */
    public static final int MEMTYPE_RAW_FLASH = 0xC7;


    /** Boot row on XMEGA devices */
    public static final int MEMTYPE_BOOT_ROW = 0xC8;


    /** Memory type to hook up the CS read/write functions. It is never used as an address space, so it can safely overload one of the internal ones. */
    public static final int MEMTYPE_CS = 0xD0;


    /** Memory type to hook up the OCD read/write functions. It is never used as an address space, so it can safely overload one of the internal ones. */
    public static final int MEMTYPE_OCD = 0xD1;

    
    /** Memory type to access the NP keys. */
    public static final int MEMTYPE_NONPUBLIC_KEYS = 0xD2;


    /** Memory type to access the SIB. */
    public static final int MEMTYPE_SIB = 0xD3;

} // end Avr8GenericMemtypes class
