package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * DSP modular subtract computed on the two register values.
 */
public class MODSUB extends DSP_OP_rs_rt_rd {
    public MODSUB(SimulatorDataStore.InstDesc instDesc){
        super(instDesc);

        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    @Override
    protected int Compute(int rs, int rt){
        int ret;
        // A zero rs yields bits 8-23 of rt shifted down to bit 0; otherwise the
        // low byte of rt is subtracted from rs.
        if(rs == 0){
            ret = (rt >>> 8) & 0xFF_FF;
        }else {
            ret = rs - (rt & 0xFF);
        }
        return ret;
    }
}
