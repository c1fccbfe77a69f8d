package com.microchip.mplab.libs.AtmelIceNative.protocols.avr32genericprotocol;

/**
 * Command ids for the AVR32 generic protocol; each value is one byte on the wire.
 */
public final class Avr32GenericCommands {

    /**
     * Ids 0x00 to 0x04 cover configuration and the physical interface; target operations start at
     * 0x10.
     */
    public static final int AVR32_CMD_QUERY = 0x00;                 // Queries the version, available commands etc etc.
    public static final int AVR32_CMD_SET = 0x01;                   // Assigns a new value or value range to one of the variables
    public static final int AVR32_CMD_GET = 0x02;                   // Returns the current value or value range of one of the settable variables
    /**
     * Most target commands need this to have succeeded first; deactivate ends the session.
     */
    public static final int AVR32_CMD_ACTIVATE_PHYSICAL = 0x03;     // Activates the physical interface and/or enters programming mode
    public static final int AVR32_CMD_DEACTIVATE_PHYSICAL = 0x04;   // De-activates the physical interface and/or disabled programming mode
    public static final int AVR32_CMD_GET_ID = 0x10;                // Read out electronic signature or other target device identification information
    public static final int AVR32_CMD_ERASE = 0x11;                  // Erases parts of/whole target device
    public static final int AVR32_CMD_HALT = 0x12;                   // Set target device on hold. Interrupts, simulator etc can not be triggered when the device is on hold
    public static final int AVR32_CMD_RESET = 0x13;                 // Exercise a reset. Resets the target.
    public static final int AVR32_CMD_STEP = 0x14;                  // Single step one instruction on the target
    public static final int AVR32_CMD_READ = 0x15;                  // Read from different type of target memory
    public static final int AVR32_CMD_WRITE = 0x16;                 // Write to the target memory
    /**
     * The register is picked by the values in Avr32TapCommands.
     */
    public static final int AVR32_CMD_TAP = 0x17;                   // Assign a value to an internal register in the debugger or a TAP
    public static final int AVR32_CMD_IS_PROTECTED = 0x18;                   // Check whether the target is protected
    public static final int AVR32_CMD_ERASE_SECTION = 0x19;                   // Erase a section of the target memory
}
