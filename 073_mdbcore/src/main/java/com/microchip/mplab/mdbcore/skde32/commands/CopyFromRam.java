package com.microchip.mplab.mdbcore.skde32.commands;

/**
 * Pairs with CopyToRam: the two payloads differ only in words 4 and 5, which move data between
 * memory and the fast-data area.
 */
public class CopyFromRam extends Command32 {

    public CopyFromRam() {

        // Debug program: sends the number of words in mailbox word 2, starting at the address in mailbox word 1, through the fast-data area to the host.
        // A fixed payload of 64 ints, or 256 bytes. The trailing entries are zero.
        setBuffer(new int[] {
            -1928788732, -1928657656, 291504134, 0, -1926627328, -1391853568, 623443972, 627834879,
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
