package com.microchip.mplab.mdbcore.skde32.commands;

/**
 * Pairs with GetCPURegs16. Together the two programs cover all 32 registers, each program filling
 * one 16-word mailbox transfer.
 */
public class GetCPURegs0 extends Command32 {

    public GetCPURegs0() {

        // Debug program: returns registers 0..15 in the 16 mailbox words; T0 comes from CP0 DESAVE and T1..T4 from the save area DebugEntry filled.
        // A fixed payload of 64 ints, or 256 bytes. The trailing entries are zero.
        setBuffer(new int[] {
            -1392507648, -1392442108, -1392376568, -1392311028, -1392245488, -1392179948, -1392114408, -1392048868,
            1074395136, -1391917792, -1928788608, -1391917788, -1928788604, -1391917784, -1928788600, -1391917780,
            -1928788596, -1391917776, -1391655628, -1391590088, -1391524548, 268500970, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0
            }
        );

    }
}
