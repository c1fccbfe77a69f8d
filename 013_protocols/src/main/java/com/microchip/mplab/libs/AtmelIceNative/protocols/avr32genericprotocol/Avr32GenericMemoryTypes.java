package com.microchip.mplab.libs.AtmelIceNative.protocols.avr32genericprotocol;

/**
 * Memory type ids for READ and WRITE all have bit 0x80 set, which sets them apart from contexts
 * and parameters below 0x80.
 */
public final class Avr32GenericMemoryTypes {

    /**
     * Types 0x80 to 0x85 address raw buses or blocks; 0x90 and up name memories on the device.
     */
    public static final int AVR32_MEMTYPE_SAB = 0x80;                       // System Address Bus
    public static final int AVR32_MEMTYPE_NEXUS = 0x81;                     // Nexus
    public static final int AVR32_MEMTYPE_MEMORY_SERVICE = 0x82;            // JTAGICE3 memory service internal use only
    public static final int AVR32_MEMTYPE_BLOCK = 0x83;                     // Legacy Simple memory address block type, ATEVK1000/blackfin
    public static final int AVR32_MEMTYPE_BYTE = 0x84;                      // Blackfin
    public static final int AVR32_MEMTYPE_HALF_WORD = 0x85;                 // Blackfin
    public static final int AVR32_MEMTYPE_INTERNAL_FLASH = 0x90;            // Internal Flash Memory
    public static final int AVR32_MEMTYPE_SYSREG = 0x91;                    // CPU specific System Register
    public static final int AVR32_MEMTYPE_REGFILE = 0x92;                   // CPU Register File
    public static final int AVR32_MEMTYPE_USER_PAGE = 0x93;                 // User signature
    public static final int AVR32_MEMTYPE_FUSES = 0x94;                     // Configuration fuses
    /**
     * Per the comment, a single write has to come before any access to the block, so keep that
     * write when changing the access path.
     */
    public static final int AVR32_MEMTYPE_64_BIT_BLOCK_WITH_DUMMY_WRITE = 0x95; // A preamble to the requested memory address block a single write seems to be always needed
}
