package com.microchip.mplab.mdbcore.simulator.pic32;

public class DSPConst {
    /**
     * A bit mask given as a plain int constant. Its sign bit is set, so widening it to long
     * sign-extends it.
     */
    public static final int BM_special = 0xFA000000; // Positions for Big Mask 0xFA000000.
}
