package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

/*******************************************
 * subqh_ph Subtract vector with Q15 results, no saturation
 *          Subtract the upper halfwords and the lower halfwords of
 *          operands rs and rt. The results are right shifted by 1 (divided by 2)
 *          and placed in register rd.
 *******************************************/
public class SUBQH_PH extends DSP_OP_rs_rt_rd {

    /**
     * Halves each halfword difference with no saturation, so every result stays in Q15 range.
     */
    public SUBQH_PH(SimulatorDataStore.InstDesc idesc) {
        super(idesc);
        SetWriteResultToReg(true);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    @Override
    protected int Compute(int rs, int rt) {
        DSP dsp = m_processor.getDSP();
        int rd;
        rd = dsp.SUBQH_PH(rs, rt);
        return rd;
    }
}
