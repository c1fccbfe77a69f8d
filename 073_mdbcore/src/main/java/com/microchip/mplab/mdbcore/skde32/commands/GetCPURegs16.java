package com.microchip.mplab.mdbcore.skde32.commands;

/**
 * Second half of the register set after GetCPURegs0. RA is read from the save area, so DebugEntry
 * must have run first.
 */
public class GetCPURegs16 extends Command32 {

    public GetCPURegs16() {

        // Debug program: returns registers 16..31 in the 16 mailbox words; RA comes from the save area DebugEntry filled.
        // A fixed payload of 64 ints, or 256 bytes. The trailing entries are zero.
        setBuffer(new int[] {
            -1391459072, -1391393532, -1391327992, -1391262452, -1391196912, -1391131372, -1391065832, -1391000292,
            -1390934752, -1390869212, -1390803672, -1390738132, -1390672592, -1390607052, -1390541512, -1928788592,
            -1391917764, 268500974, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0
            }
        );

    }
}
