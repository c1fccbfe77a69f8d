package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

/*******************************************
 * SUBQ_PH  Subtract Q15 vector elements
 *          Subtract the upper halfwords and the lower halfwords of
 *          operands rs and rt. Place the results in register rd.
 *******************************************/
public class SUBQ_PH extends DSP_OP_rs_rt_rd {

    /**
     * Subtracts each halfword of rt from the matching halfword of rs; the work is done in
     * DSP.SUBQ_PH.
     */
    public SUBQ_PH(SimulatorDataStore.InstDesc idesc) {
        super(idesc);
        SetWriteResultToReg(true);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    @Override
    protected int Compute(int rs, int rt) {
        DSP dsp = m_processor.getDSP();
        int rd;

        rd = dsp.SUBQ_PH(rs, rt);
        return rd;
    }
}
