package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class PREPEND extends DSP_OP_rs_rt_sa {

    public PREPEND(SimulatorDataStore.InstDesc instDesc) {
        super(instDesc);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    /**
     * mask keeps the low sa bits of rs, which tempa moves to the upper positions, while rt is
     * shifted right logically so its remaining bits fill the lower positions.
     */
    protected int Compute(int rs, int rt, int sa) { 
        int mask = (int) (0xFFFFFFFFL >>> (32-sa));
        int tempa = (int) ((long) (rs & mask) << (32-sa));
        int tempb = rt >>> sa;

        rt = tempb | tempa;
        return rt;
    }
}
