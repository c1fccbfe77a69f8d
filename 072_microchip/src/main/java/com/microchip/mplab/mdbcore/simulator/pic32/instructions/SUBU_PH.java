package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

/*******************************************
 * subu_ph Subtract vector halfword values, no saturation
 * subu_ph Description: rd = [rs15 -  rt15  rs31 -  rt31]
 *          Subtract the upper and lower halfwords of operands
 *          rs and rt. Place the results in register rd, with no saturation.
 *******************************************/

public class SUBU_PH extends DSP_OP_rs_rt_rd {

    public SUBU_PH(SimulatorDataStore.InstDesc idesc) {
        super(idesc);
        SetWriteResultToReg(true);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    @Override
    protected int Compute(int rs, int rt) {
        DSP dsp = m_processor.getDSP();
        int rd;
        // Wrapping halfword subtraction produces the same bits for signed and unsigned operands,
        // so the Q15 routine is reused.
        rd = dsp.SUBQ_PH(rs, rt);   // Same implementation as SUBQ_PH
        return rd;
    }
}
