package com.microchip.mplab.mdbcore.simulator.pic32;

/**
 * A changeable word value, so that a cached memory word can be updated in place.
 */
public class Integer2 {

    private long value;

    public Integer2(long value) {
        this.value = value;
    }

    public long value() {
        return value;
    }

    /**
     * The value changes in place, so every holder of this object sees the new value.
     */
    public void set(long value) {
        this.value = value;
    }
}
