/*
 * Represents a three-part major.minor.revision firmware version, with ordering, equality and
 * hashing over those three parts. Comparison and equality accept any VersionDesc, not only this
 * subclass, so versions from other sources compare by value.
 */
package com.microchip.mplab.libs.atmelice.implementations;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.VersionDesc;

import java.util.Objects;

public class Mk3Version extends VersionDesc implements Comparable<VersionDesc> {

    public Mk3Version(byte major, byte minor, short build) {
        super(major, minor, build);
    }

    private Mk3Version() {
        super((byte) 0, (byte) 0, (byte) 0);
    }

    /**
     * Shared 0.0.0 instance built with the private constructor.
     */
    public static final Mk3Version EMPTY = new Mk3Version();

    @Override
    public Mk3Version Clone() {
        return new Mk3Version((byte) major, (byte) minor, (short) revision);
    }

    @Override
    public String toString() {
        return "" + major + "." + minor + "." + revision
                + " (0x" + toHexString(major) + ".0x" + toHexString(minor) + ".0x" + toHexString(revision) + ")";
    }

    /**
     * Pads to 2, 4 or 8 hex digits depending on magnitude, so 5 prints as 05 and 300 prints as
     * 012c.
     */
    private static String toHexString(int number) {
        if (number <= 0xff) {
            return String.format("%02x", number);
        } else if (number <= 0xffff) {
            return String.format("%04x", number);
        } else {
            return String.format("%08x", number);
        }
    }

    /**
     * True when v is greater than this version, because compareTo is negative exactly then; a null
     * v throws NullPointerException.
     */
    public boolean IsNewer(VersionDesc v) {
        return compareTo(v) < 0;
    }

    @Override
    public int compareTo(VersionDesc v) {
        Objects.requireNonNull(v);
        int diff = this.major - v.major;
        if (diff != 0) {
            return diff;
        }
        diff = this.minor - v.minor;
        if (diff != 0) {
            return diff;
        }
        diff = this.revision - v.revision;
        return diff;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof VersionDesc)) {
            return false;
        }
        VersionDesc other = (VersionDesc) o;
        return other.major == this.major && other.minor == this.minor && other.revision == this.revision;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares, so equal versions get equal hashes.
        int hash = 7;
        hash = 31 * hash + this.major;
        hash = 31 * hash + this.minor;
        hash = 31 * hash + this.revision;
        return hash;
    }
}
