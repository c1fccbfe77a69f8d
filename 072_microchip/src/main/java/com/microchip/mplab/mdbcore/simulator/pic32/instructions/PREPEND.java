package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class PREPEND extends DSP_OP_rs_rt_sa {

    public PREPEND(SimulatorDataStore.InstDesc instDesc) {
        super(instDesc);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    /**
     * mask keeps the low sa bits of rs, while rt is shifted right arithmetically, so rt's sign
     * bits fill the upper positions that tempa ORs into.
     */
    protected int Compute(int rs, int rt, int sa) { 
        int mask = (0xFFFFFFFF >> (32-sa));
        int tempa = rs & mask;
        int tempb = rt >> sa;

        rt = tempb | tempa;
        return rt;
    }
}
