package com.microchip.mplab.mdbcore.skde32.commands;

/**
 * Identical to Exec_step apart from one extra word at index 24. Every later word sits one index
 * further on here than there.
 */
public class Exec_run extends Command32 {

    /**
     * Any index patched into this payload from outside must allow for that one-word shift against
     * Exec_step.
     */
    public Exec_run() {

        // Debug program: restores what DebugEntry saved (words 48..57 of this program are patched by Commands32.proc_run with the saved state, then T1..T4, RA and T0), clears the single-step bit in CP0 Debug and leaves debug mode.
        // A fixed payload of 64 ints, or 256 bytes. The trailing entries are zero.
        setBuffer(new int[] {
            1007271816, -1928723776, -1389748208, -1928723772, -1389748192, -1928723768, -1389748176, 1007263744,
            -1928723764, -1389754368, -1928723760, -1389754364, -1928723756, -1389754360, -1928723752, -1389754356,
            -1928723748, -1389754352, -1928723744, -1389754348, -1928723740, -1389754344, 1074378752, 891879680,
            958988544, 1082767360, 192, -1928788608, -1928723068, -1928657528, -1928591988, -1927346800,
            1074329600, 192, 1107296287, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0
            }
        );

    }
}
