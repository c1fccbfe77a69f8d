/*
 * Returns the DSP unit's SHLRA_R_QB of rt by sa, with sa passed through unmasked; the constructor
 * sets register writeback, the DSP type and one cycle.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class SHLRA_R_QB extends DSP_OP_rd_rt_sa{

    public SHLRA_R_QB(SimulatorDataStore.InstDesc id){
		super(id);
        SetWriteResultToReg(true);
        instType=Opcode.InstructionType.DSP;
        instructionCyclesNeeded=1;
    }

    @Override
    protected int Compute(int rt, int sa){

        DSP dsp = m_processor.getDSP();
        return dsp.SHLRA_R_QB(rt,sa);
    }
}
