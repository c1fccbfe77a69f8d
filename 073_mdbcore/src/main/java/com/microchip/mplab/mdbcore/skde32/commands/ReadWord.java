package com.microchip.mplab.mdbcore.skde32.commands;

/**
 * Differs from ReadByte only in word 1. The mailbox layout for address in and value out is the
 * same.
 */
public class ReadWord extends Command32 {

    public ReadWord() {

        // Debug program: reads the 32-bit word at the address in mailbox word 1 and returns it in mailbox word 1.
        // A fixed payload of 64 ints, or 256 bytes. The trailing entries are zero.
        setBuffer(new int[] {
            -1928788732, -1926627328, -1391852284, 268500988, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0
            }
        );

    }
}
