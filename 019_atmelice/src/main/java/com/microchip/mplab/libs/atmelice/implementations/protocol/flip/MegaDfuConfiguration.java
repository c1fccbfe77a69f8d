/*
 * Immutable holder for the three bytes that MegaDfuProtocol.readConfiguration reads. Its
 * package-private constructor keeps creation inside this package, and toString prints each byte as
 * two hex digits.
 */
package com.microchip.mplab.libs.atmelice.implementations.protocol.flip;

public class MegaDfuConfiguration {
    public final byte bootloaderVersion;
    public final byte deviceBootId1;
    public final byte deviceBootId2;

    MegaDfuConfiguration(byte bootloaderVersion, byte deviceBootId1, byte deviceBootId2) {
        this.bootloaderVersion = bootloaderVersion;
        this.deviceBootId1 = deviceBootId1;
        this.deviceBootId2 = deviceBootId2;
    }

    @Override
    public String toString() {
        return String.format("MDFU configuration 0x%02x:0x%02x:0x%02x", bootloaderVersion, deviceBootId1, deviceBootId2);
    }
}
