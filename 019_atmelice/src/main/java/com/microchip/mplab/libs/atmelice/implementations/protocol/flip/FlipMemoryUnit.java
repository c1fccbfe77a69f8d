/*
 * Memory unit codes that FlipProtocol.selectMemory sends as the last byte of its select command.
 */
package com.microchip.mplab.libs.atmelice.implementations.protocol.flip;

public enum FlipMemoryUnit {
    FLASH(0x00), EEPROM(0x01), SECURITY(0x02), CONFIGURATION(0x03), BOOTLOADER(0x04),
    SIGNATURE(0x05), USER(0x06), INT_RAM(0x07), EXT_MEM_CS0(0x08),
    EXT_MEM_CS1(0x09), EXT_MEM_CS2(0x0A), EXT_MEM_CS3(0x0B), EXT_MEM_CS4(0x0C),
    EXT_MEM_CS5(0x0D), EXT_MEM_CS6(0x0E), EXT_MEM_CS7(0x0F), EXT_MEM_DF(0x10),
    INVALID_MEMORY(0xFF);

    private final byte value;

    /**
     * The mask keeps the low byte, so INVALID_MEMORY's 0xFF is stored as byte -1.
     */
    FlipMemoryUnit(int value) {
        this.value = (byte) (value & 0xFF);
    }

    public byte value() {
        return this.value;
    }
}
