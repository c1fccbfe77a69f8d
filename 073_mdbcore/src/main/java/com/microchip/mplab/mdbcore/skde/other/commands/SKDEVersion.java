/*
 * Holds a three-part firmware version as bytes and compares two versions for equality or order,
 * field by field from major to revision.
 */
package com.microchip.mplab.mdbcore.skde.other.commands;

public class SKDEVersion implements Cloneable {
    private byte major, minor, rev;

    public byte getMajor() {
        return major;
    }

    public byte getMinor() {
        return minor;
    }

    public byte getRev() {
        return rev;
    }


    public SKDEVersion(byte major, byte minor, byte rev) {
        this.major=major;
        this.minor=minor;
        this.rev=rev;
    }

    public SKDEVersion() {
        rev=0;
        minor=0;
        major=0;
    }

    public boolean isEquals(SKDEVersion anotherVer) {
        return (anotherVer.major == major) && (anotherVer.minor == minor) && (anotherVer.rev ==
                rev);
    }

    /**
     * Compares major first, then minor, then revision, and stops at the first field that differs;
     * for example 2.0.0 against 1.9.9 is newer by major alone, and equal versions give false.
     */
    public boolean isNewerThan(SKDEVersion anotherVer) {
        boolean bigger = false;
        if (major > anotherVer.getMajor()) {
            bigger=true;
        }
        else if (major == anotherVer.getMajor()) {
            if (minor > anotherVer.getMinor())
            bigger = true;
            else if (minor == anotherVer.getMinor()) {
                if (rev > anotherVer.getRev())
                    bigger = true;
            }
        }
        return bigger;
    }

    /**
     * Overwrites this object's fields in place, whereas copy() with no argument leaves this object
     * alone and returns a new one.
     */
    void copy (SKDEVersion other) {
        this.major=other.major;
        this.minor=other.minor;
        this.rev=other.rev;
    }

    SKDEVersion copy () {
        return new SKDEVersion(this.major,this.minor,this.rev);
    }
}
