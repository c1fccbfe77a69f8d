/*
 * Replicates the low byte of rt into all four bytes of the result, for example rt=0x1234567F gives
 * 0x7F7F7F7F.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class REPLV_QB extends DSP_OP_rd_rt {

    public REPLV_QB(SimulatorDataStore.InstDesc instDesc) {
        super(instDesc);
        SetWriteResultToReg(true);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    @Override
    protected int Compute(int rt) {
        // Only bits 0 to 7 survive, so each shifted copy lands in its own byte with no overlap.
        int imme = rt & 0x000000FF;
        return ((imme<<24) | (imme<<16) | (imme<<8) | imme);
    }
}
