package com.microchip.mplab.mdbcore.program.interfaces;

/**
 * Identifies the object file format and the target architecture of a loaded program.
 */
public interface IObjectInfo {
    
    /*
     * Designation for various loader objects
     */
    public enum eObjectType {
        UNKNOWN_TYPE,
        ELF_TYPE,
        COFF_TYPE,
        NORDIC,
        UBROF8,
        HEX_TYPE
    }
    
    public enum eObjectArchType {
        UNKNOWN_TYPE,
        ELF_PIC32,
        ELF_PIC16,
        ELF_PIC8,
        COFF_PIC8,
        COFF_PIC16,
        ELF_ARM,
        ELF_AVR8,
        ELF_AVR32,
        NORDIC_AVR8,
        UBROF8_AVR8,
        ELF_PIC16A
    }
    
    /**
     * Identifies the object file type.
     * 
     * This method signature should be applied to all loader/parser types.
     * 
     * Similarly, chip architecture permutations are enumerated in the next method.
     */
    public eObjectType getObjectType();
    
    /**
     * Each file type is paired with an architecture, for example ELF_PIC32 or COFF_PIC8.
     */
    public eObjectArchType getObjectArchitecture();
}
