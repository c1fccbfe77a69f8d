package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

/**
 * ********************************************
 * <p/> SUBQ_S_W Subtract Q31 elements with saturation
 * <p/> subq_s_w Description: rd = sat(rs - rt) The operands, rs and rt,
 * are interpreted as Q31 numbers. Subtract them and return the 32-bit
 * saturated result to register rd.
 * *****************************************
 */
public class SUBQ_S_W extends DSP_OP_rs_rt_rd {

    public SUBQ_S_W(SimulatorDataStore.InstDesc idesc) {
        super(idesc);
        SetWriteResultToReg(true);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    @Override
    protected int Compute(int rs, int rt) {
        DSP dsp = m_processor.getDSP();
        int rd;

        // Widened to long so the exact difference, for example 0x7fffffff - (-1) = 2^31, reaches
        // saturate_Q31 and is clamped rather than wrapping.
        long temp = (long) rs - (long) rt; // this is a long
        rd = dsp.saturate_Q31(temp);

        return rd;
    }
}
