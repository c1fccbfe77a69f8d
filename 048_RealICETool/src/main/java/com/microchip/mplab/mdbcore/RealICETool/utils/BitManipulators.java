package com.microchip.mplab.mdbcore.RealICETool.utils;

/**
 * Single-bit helpers on int values; BitNum counts from 0 at the least significant bit.
 */
public class BitManipulators {

    public static int SetIntBit(int Val, int BitNum) {
        // Java uses only the low five bits of a shift count, so a BitNum of 32 acts as 0.
        return Val | (1 << BitNum);
    }

    public static int ClearIntBit(int Val, int BitNum) {
        return Val & ~(1 << BitNum);
    }
}
