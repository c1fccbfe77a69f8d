/*
 * Returns the DSP unit's SHLRA_QB of rt by the given sa, marked at construction for register
 * writeback as a one-cycle DSP instruction.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class SHRL_QB extends DSP_OP_rs_rt_sa{

    public SHRL_QB(SimulatorDataStore.InstDesc id){
		super(id);
        SetWriteResultToReg(true);
        instType=Opcode.InstructionType.DSP;
        instructionCyclesNeeded=1;
    }

    @Override
    protected int Compute(int rs, int rt, int sa){
        DSP dsp = m_processor.getDSP();
        // sa goes in unmasked, unlike SHRLV_QB, which cuts rs to four bits first.
        int rd = dsp.SHLRA_QB(rt,sa);//TODO: should it be shll or SHRL ?
        return rd;
    }

}
