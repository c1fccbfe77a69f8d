package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class SHLRA_R_W extends DSP_OP_rd_rt_sa{

    public SHLRA_R_W(SimulatorDataStore.InstDesc id){
		super(id);
        SetWriteResultToReg(true);
        instType=Opcode.InstructionType.DSP;
        instructionCyclesNeeded=1;
    }

    @Override
    protected int Compute(int rt, int sa){
        long rd=(sa&0x1f)==0 ? rt : ((((long)rt)>>((sa&0x1f)-1))+1)>>1;
        // The last bit shifted out is added back before the final shift, rounding the result.
        return (int)rd;
    }
}
