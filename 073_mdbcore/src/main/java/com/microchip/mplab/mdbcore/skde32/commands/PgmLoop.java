package com.microchip.mplab.mdbcore.skde32.commands;

/**
 * Words 2 to 4 and 16 to 18 repeat words 12 to 14 of ErasePFM and Nvmnop. Words 7 to 11 repeat
 * words 11 to 15 of Pgmword.
 */
public class PgmLoop extends Command32 {

    public PgmLoop() {

        // Flash word programming loop, staged in RAM at 0xA0000820 and called by FlashProlog: for each of T8 words, takes the next word from the fast-data area and programs it at T7, then returns through RA. 32 ints, like EraseLoop.
        // A fixed payload of 32 ints, or 128 bytes. The trailing entries are zero.
        setBuffer(new int[] {
            872693761, -1379663872, -1916534784, 814055424, 346095613, 0, -1928986624, -1379532752,
            -1378942944, -1379205104, -1379139568, -1379074040, 636420100, 655949823, 385941491, 0,
            -1916534784, 814055424, 346095613, 0, 65011720, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0
            }
        );

    }
}
