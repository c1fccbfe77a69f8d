package com.microchip.mplab.mdbcore.skde32.commands;

/**
 * Differs from WriteByte only in word 2. Both take the address in mailbox word 1 and the data in
 * word 2.
 */
public class WriteWord extends Command32 {

    public WriteWord() {

        // Debug program: stores mailbox word 2 (the data) as a 32-bit word at the address in mailbox word 1.
        // A fixed payload of 64 ints, or 256 bytes. The trailing entries are zero.
        setBuffer(new int[] {
            -1928788732, -1928723192, -1389756416, 268500988, 0, 0, 0, 0,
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
