package com.microchip.mplab.mdbcore.objectfileparsing.interfaces;

/**
 * Segment types of Nordic debug file symbols: code, data, EEPROM, and the assembler version
 * record.
 */
public enum NordicSymbolType {
    T_CSEG, T_DSEG, T_ESEG, T_ASM_VER
}
