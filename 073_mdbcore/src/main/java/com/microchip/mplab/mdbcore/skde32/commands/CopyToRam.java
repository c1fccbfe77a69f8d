package com.microchip.mplab.mdbcore.skde32.commands;

/**
 * Differs from CopyFromRam only in words 4 and 5, so an edit to any shared word belongs in both
 * classes.
 */
public class CopyToRam extends Command32 {

    public CopyToRam() {

        // Debug program: receives the number of words in mailbox word 2 through the fast-data area and stores them from the address in mailbox word 1.
        // A fixed payload of 64 ints, or 256 bytes. The trailing entries are zero.
        setBuffer(new int[] {
            -1928788732, -1928657656, 291504134, 0, -1928724480, -1389756416, 623443972, 627834879,
            358678523, 0, 268500981, 0, 0, 0, 0, 0,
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
