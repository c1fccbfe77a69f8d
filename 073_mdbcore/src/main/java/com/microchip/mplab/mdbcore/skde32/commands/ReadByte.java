package com.microchip.mplab.mdbcore.skde32.commands;

/**
 * Differs from ReadWord only in word 1. Both take the address in mailbox word 1 and return the
 * value there.
 */
public class ReadByte extends Command32 {

    public ReadByte() {

        // Debug program: reads the byte at the address in mailbox word 1 and returns it, zero-extended, in mailbox word 1.
        // A fixed payload of 64 ints, or 256 bytes. The trailing entries are zero.
        setBuffer(new int[] {
            -1928788732, -1859518464, -1391852284, 268500988, 0, 0, 0, 0,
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
