package com.microchip.mplab.mdbcore.skde;

/**
 * Mutable int holder used as an out-parameter; defaults to 0.
 */
public class IntegerWrap {
    /**
     * Also the value left by the no-argument constructor.
     */
    private int i = 0;

    public IntegerWrap(int i) {
        this.i = i;
    }

    public IntegerWrap() {
        this.i = 0;
    }

    public int get() {
        return i;
    }

    public void set(int i) {
        this.i = i;
    }

}
