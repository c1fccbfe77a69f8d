package com.microchip.mplab.libs.atmelice.implementations.protocol.flip;

/**
 * Commands send to FLIP
 *
 */
enum FlipCommandIdentifier {
    /**
     * Modifies location contents and writes location
     */
    PROGRAM_START(0x00),

    // Upload flash commands

    /**
     * Returns the code memory contents from startAddress to endAddress
     */
    READ_MEMORY(0x00),
    /**
     * Checks if flash is blank (all bits 1) between startAddress and endAddress
     */
    BLANK_CHECK(0x01),
    /**
     * Returns the contents of the EEPROM located in the device
     */
    READ_EEPROM(0x02),

    /**
     * Erases all flash locations specified by startAddress and endAddress
     */
    ERASE(0x0),
    /**
     * Starts the application located in device code memory starting from the zero address. The application must be
     * already written with {@link FlipCommandIdentifier#PROGRAM_START}. If the host has set the watchdog then the
     * watchdog is left on and the application must pet it. If the bootloader disabled interrupts and user needs them,
     * it is the responsibility of the host to turn them on
     */
    START_APPLICATION(0x03),

    /**
     * Compute the CRC based on data (32 bits)
     */
    CRC_WRITE(0x01),

    /**
     * Sets the memory unit
     */
    SELECT_MEMORY_UNIT(0x00),
    /**
     * Sets the memory page
     */
    SELECT_MEMORY_PAGE(0x01),
    /**
     * This command is used to combine both the SelectMemoryUnit and SelectMemoryPage commands by taking 8 bits as input
     * for the memory unit block value and 16 bits as an input for the page address.
     */
    SELECT_MEMORY(0x03),
    /**
     * Erases all flash, EEPROM, IDS and CONFIG blocks available in the parts that are the most likely to be change by a
     * user. It erases only the user blocks and keep the manufacturer blocks intact.
     */
    CHIP_ERASE(0xFF),

    // Exec commands
    /**
     * Executes a hardware reset
     */
    HARDWARE_RESET(0x00);

    /**
     * Identifier values repeat across groups, since PROGRAM_START, READ_MEMORY, ERASE,
     * SELECT_MEMORY_UNIT and HARDWARE_RESET are all 0x00. That makes ordinal() and valueOf by
     * value meaningless, and only the byte sent together with a group has meaning.
     */
    private final byte value;

    FlipCommandIdentifier(int value) {
        this.value = (byte) (value & 0xFF);
    }

    public byte value() {
        return value;
    }
}
