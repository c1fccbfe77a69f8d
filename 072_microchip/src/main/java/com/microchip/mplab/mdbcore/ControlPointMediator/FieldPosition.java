package com.microchip.mplab.mdbcore.ControlPointMediator;

/**
 * A field of an emulation register word: the bits under mask at addr are given the value setVal
 * (already in place within the word) to enable a control point.
 */
public class FieldPosition {

    /**
     * Values are stored as given; setVal is meant to carry bits only under mask, already shifted
     * to their place in the word at addr.
     */
    public FieldPosition(long addr, long mask, long setVal) {
        this.addr = addr;
        this.mask = mask;
        this.setVal = setVal;
    }

    public long addr;
    public long mask;
    public long setVal;
}
