package com.microchip.mplab.libs.atmelice.implementations.protocol.flip;

public class FlipBootloaderVersion {
    private final byte major;

    private final byte minor;

    private FlipBootloaderVersion(byte major, byte minor) {
        this.major = major;
        this.minor = minor;
    }

    /**
     * Takes major from the high nibble and minor from the low nibble. For example, 0x12
     * gives "1.2".
     */
    static FlipBootloaderVersion create(int version) {
        byte major = (byte) ((version >> 4) & 0xF);
        byte minor = (byte) (version & 0xF);
        return new FlipBootloaderVersion(major, minor);
    }

    @Override
    public String toString() {
        return String.format("%d.%d", major(), minor());
    }

    public byte major() {
        return major;
    }

    public byte minor() {
        return minor;
    }
}
