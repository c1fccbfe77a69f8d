/*
 * Holds a single major-opcode bit pattern as an int constant.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

public class MMMajorOpcodes {
    public static final int POOL32I = 0x40000000;
}
