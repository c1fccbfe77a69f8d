/*
 * Replicates an immediate value into both halfwords of rd. The immediate field is declared as 10
 * bits wide, so 0x3FF gives 0x03FF03FF.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class REPL_PH extends DSP_OP_rd_immediate {

    public REPL_PH(SimulatorDataStore.InstDesc instDesc) {
        super(instDesc);
        SetWriteResultToReg(true);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
        // Tells the DSP_OP_rd_immediate base how many bits of the instruction form the immediate.
        bitsofimmediatefield = 10;
    }

    @Override
    protected int Compute(int rd, int immediate) {
        // The incoming rd value is ignored. If a negative immediate arrives, its low 16 bits are
        // kept, so -1 gives 0xFFFFFFFF.
        int hw = immediate & 0x0000FFFF;
        rd = ((hw << 16) | hw);
        return rd;
    }
}
