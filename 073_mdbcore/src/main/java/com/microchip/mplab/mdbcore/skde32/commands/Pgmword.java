package com.microchip.mplab.mdbcore.skde32.commands;

/**
 * Programs one word per send. PgmLoop, reached through FlashProlog, repeats words 11 to 15 of this
 * payload as its words 7 to 11 for many words.
 */
public class Pgmword extends Command32 {

    public Pgmword() {

        // Debug program: programs the flash word at the address in mailbox word 1 with mailbox word 2 (NVMCON 0x4001, unlock, WR) and waits for it.
        // A fixed payload of 64 ints, or 256 bytes. The trailing entries are zero.
        setBuffer(new int[] {
            1007599488, 902755328, 1007397529, 896230997, 1007441254, 898406826, 873299968, -1928395516,
            -1928985336, 872693761, -1379663872, -1379532752, -1378942944, -1379205104, -1379139568, -1379074040,
            -1916534784, 814055424, 346095613, 0, 268500971, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0
            }
        );

    }
}
