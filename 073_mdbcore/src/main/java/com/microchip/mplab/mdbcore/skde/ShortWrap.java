/*
 * Mutable short holder, 0 unless given a value, so a method can pass a short back to its caller
 * through an argument.
 */
package com.microchip.mplab.mdbcore.skde;

public class ShortWrap {
    private short s = 0;

    public ShortWrap(short s) {
        this.s = s;
    }

    public ShortWrap() {
        this.s = 0;
    }

    public short get() {
        return s;
    }

    public void set(short s) {
        this.s = s;
    }

}
