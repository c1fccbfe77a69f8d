/*
 * Masks rs to four bits and returns whatever the DSP unit's SHLRA_QB produces for rt and that
 * amount.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class SHRLV_QB extends DSP_OP_rs_rt_rd{

    public SHRLV_QB(SimulatorDataStore.InstDesc id){
		super(id);
        SetWriteResultToReg(true);
        instType=Opcode.InstructionType.DSP;
        instructionCyclesNeeded=1;
    }

    @Override
    protected int Compute(int rs, int rt){
        // sa therefore lies between 0 and 15; rs=0x1C gives sa=12.
        int sa=rs &0x0F;
        DSP dsp = m_processor.getDSP();
        int rd = dsp.SHLRA_QB(rt,sa);//TODO: should it be shll or SHRL ?
        return rd;
    }

}
