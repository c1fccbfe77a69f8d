package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class SHLRA_R_W extends DSP_OP_rd_rt_sa{

    public SHLRA_R_W(SimulatorDataStore.InstDesc id){
		super(id);
        SetWriteResultToReg(true);
        instType=Opcode.InstructionType.DSP;
        instructionCyclesNeeded=1;
    }

    @Override
    protected int Compute(int rt, int sa){
        DSP dsp = m_processor.getDSP();
        // This is an int shift, so Java uses only the low five bits of sa.
        int rd=rt>>sa;//TODO not sure if should be logical or arithmetic
        // The shifted word is handed to the Q31 rounding helper before it is returned.
        rd=dsp.round_Q31(rd);
        return (int)rd;
    }
}
