package com.microchip.mplab.mdbcore.skde32.commands;

/**
 * Words 2 to 8 are the same as the first seven words of ErasePFM, Nvmnop and Pgmword. A change to
 * that setup belongs in all four.
 */
public class FlashProlog extends Command32 {

    public FlashProlog() {

        // Debug program: sets up the registers of the flash loop staged at 0xA0000820 (EraseLoop or PgmLoop) and calls it: T7 = address (mailbox word 1), T8 = length (mailbox word 2), T6 = NVMCON, T3/T4 = unlock keys, T5 = the WR bit.
        // A fixed payload of 64 ints, or 256 bytes. The trailing entries are zero.
        setBuffer(new int[] {
            -1928395516, -1927805688, 1007599488, 902755328, 1007397529, 896230997, 1007441254, 898406826,
            873299968, 1008312320, 926484512, 52492297, 0, 268500978, 0, 0,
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
