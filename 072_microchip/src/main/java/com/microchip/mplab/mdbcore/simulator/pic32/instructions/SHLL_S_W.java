/*
 * Left-shifts rt by sa in 64 bits, saturates the result with the DSP unit's saturate_Q31, then
 * truncates it to int.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

public class SHLL_S_W extends DSP_OP_rd_rt_sa{

    public SHLL_S_W(SimulatorDataStore.InstDesc id){
		super(id);
        SetWriteResultToReg(true);
        instType=Opcode.InstructionType.DSP;
        instructionCyclesNeeded=1;
    }

    @Override
    protected int Compute(int rt, int sa){
        DSP dsp = m_processor.getDSP();
        // The long shift keeps the overflow bits: rt=0x40000000 with sa=1 gives +2147483648, where
        // an int shift would give a negative number.
        long rd=(long)rt<<sa;
        rd=dsp.saturate_Q31(rd);
        return (int)rd;
    }
}
