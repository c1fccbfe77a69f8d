package com.microchip.mplab.mdbcore.skde32.commands;

/**
 * Matches Read_cp0 from word 1 on. Word 0 is fixed here rather than patched, so it is sent as is.
 */
public class GetPC extends Command32 {

    public GetPC() {

        // Debug program: reads the debug exception PC (CP0 DEPC) and returns it in mailbox word 1.
        // A fixed payload of 64 ints, or 256 bytes. The trailing entries are zero.
        setBuffer(new int[] {
            1074446336, -1391852284, 268500989, 0, 0, 0, 0, 0,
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
