package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

/*******************************************
 * subq_s_ph Subtract Q15 vector elements, with saturation
 * subq_s_ph Description: rd = [sat(rs15 - rt15)]  [sat(rs31 - rt31)]
 *          Subtract the upper halfwords and the lower halfwords of
 *          operands rs and rt. Place the results in register rd,
 *          with saturation.
 *******************************************/

public class SUBQ_S_PH extends DSP_OP_rs_rt_rd {

    /**
     * Each halfword result is clamped to the Q15 range instead of wrapping.
     */
    public SUBQ_S_PH(SimulatorDataStore.InstDesc idesc) {
        super(idesc);
        SetWriteResultToReg(true);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    @Override
    protected int Compute(int rs, int rt) {
        DSP dsp = m_processor.getDSP();
        int rd;

        rd = dsp.SUBQ_S_PH(rs, rt);
        return rd;
    }
}
