package com.microchip.mplab.mdbcore.skde32.commands;

/**
 * Shares every word but word 7 with Nvmnop. Its first seven words also match Pgmword and words 2
 * to 8 of FlashProlog.
 */
public class ErasePFM extends Command32 {

    public ErasePFM() {

        // Debug program: runs the flash controller's program flash erase (NVMCON 0x4005, unlock, WR) and waits for it.
        // A fixed payload of 64 ints, or 256 bytes. The trailing entries are zero.
        setBuffer(new int[] {
            1007599488, 902755328, 1007397529, 896230997, 1007441254, 898406826, 873299968, 872693765,
            -1379663872, -1379205104, -1379139568, -1379074040, -1916534784, 814055424, 346095613, 0,
            268500975, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0
            }
        );

    }
}
