/*
 * Replicates an 8-bit immediate into every byte of rd, so 0x5A gives 0x5A5A5A5A. The base class is
 * told that the immediate field is 8 bits wide.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class REPL_QB extends DSP_OP_rd_immediate {

    public REPL_QB(SimulatorDataStore.InstDesc instDesc) {
        super(instDesc);
        SetWriteResultToReg(true);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
        // This width matches the 0xFF mask used in Compute.
        bitsofimmediatefield = 8;
    }

    @Override
    protected int Compute(int rd, int immediate) {
        // The mask keeps exactly the 8 immediate bits, whatever the incoming rd value.
        int imme = immediate & 0x000000FF;
        rd = ((imme << 24) | (imme << 16) | (imme << 8) | imme);
        return rd;
    }
}
