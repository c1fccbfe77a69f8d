/*
 * Takes the shift amount from the low four bits of rs and returns what the DSP unit's SHLRA_PH
 * computes from rt and that amount.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class SHLRAV_PH extends DSP_OP_rs_rt_rd{

    public SHLRAV_PH(SimulatorDataStore.InstDesc in){
		super(in);
        SetWriteResultToReg(true);
        instType=Opcode.InstructionType.DSP;
        instructionCyclesNeeded=1;
    }

    @Override
    protected int Compute(int rs, int rt){
        // The mask keeps sa between 0 and 15; rs=0x13 gives sa=3.
        int sa=rs & 0x0F ;
        DSP dsp = m_processor.getDSP();
        return dsp.SHLRA_PH(rt,sa);
    }
}
