package com.microchip.mplab.mdbcore.skde32.commands;

/**
 * Differs from WriteWord only in word 2. Both take the address in mailbox word 1 and the data in
 * word 2.
 */
public class WriteByte extends Command32 {

    public WriteByte() {

        // Debug program: stores the low byte of mailbox word 2 at the address in mailbox word 1.
        // A fixed payload of 64 ints, or 256 bytes. The trailing entries are zero.
        setBuffer(new int[] {
            -1928788732, -1928723192, -1591083008, 268500988, 0, 0, 0, 0,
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
