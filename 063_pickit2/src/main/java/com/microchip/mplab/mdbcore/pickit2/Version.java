package com.microchip.mplab.mdbcore.pickit2;

/**
 * Three-part version (major.minor.revision) of the PICkit 2 firmware or debug executive; each part
 * is one byte. The default version is 0.0.0, which callers read as "no usable reply".
 */
public class Version {

    private final int major;
    private final int minor;
    private final int rev;

    public Version() {
        this(0, 0, 0);
    }

    public Version(int major, int minor, int rev) {
        // Masking keeps each part within 0..255, so val() never lets one part spill into the next;
        // 256 becomes 0.
        this.major = major & 0xFF;
        this.minor = minor & 0xFF;
        this.rev = rev & 0xFF;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getRev() {
        return rev;
    }

    /**
     * The three parts packed as 0x00MMmmrr, so versions compare as plain numbers.
     */
    public int val() {
        // For example, 2.32.0 packs to 0x022000, above 2.31.255 at 0x021FFF.
        return (major << 16) | (minor << 8) | rev;
    }

    public boolean greaterThan(Version other) {
        return val() > other.val();
    }

    /**
     * For example "2.32.00".
     */
    public String getStr() {
        return String.format("%d.%02d.%02d", major, minor, rev);
    }

    @Override
    public String toString() {
        return getStr();
    }
}
