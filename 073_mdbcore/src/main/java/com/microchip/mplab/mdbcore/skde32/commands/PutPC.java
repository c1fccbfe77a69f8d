package com.microchip.mplab.mdbcore.skde32.commands;

/**
 * Same as Write_cp0 except that word 1 is fixed here rather than patched, so it can be sent
 * without preparation.
 */
public class PutPC extends Command32 {

    public PutPC() {

        // Debug program: loads mailbox word 1 (the new PC) and writes it to CP0 DEPC, so the target resumes there.
        // A fixed payload of 64 ints, or 256 bytes. The trailing entries are zero.
        setBuffer(new int[] {
            -1928723196, 1082834944, 192, 268500988, 0, 0, 0, 0,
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
