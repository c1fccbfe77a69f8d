package com.microchip.mplab.mdbcore.RealICETool.utils;

/**
 * Bits to change in a register (Mask) and the values to give them (Value).
 */
public class MaskAndValue {
    /**
     * Both fields are long, so the mask can cover up to 64 register bits, where BitInfo's Mask is
     * an int.
     */
    public long Mask;
    public long Value;

    public MaskAndValue(long Mask, long Value) {
        this.Mask = Mask;
        this.Value = Value;
    }
}
