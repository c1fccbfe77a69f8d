package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

/**
 * ********************************************
 * <li>subuh_r_qb Subtract Unsigned Upper Bits with Round
 * <li>The bytes of the operands rs and rt are interpreted as unsigned
 * integers. Subtract them, dividing the results by 2. The four results are placed in
 * register rd. Rounding is employed, but there is no saturation.
 * *****************************************
 */
public class SUBUH_R_QB extends DSP_OP_rs_rt_rd {

    /**
     * Same as SUBUH_QB but rounds each halved byte result; implemented by DSP.SUBUH_R_QB.
     */
    public SUBUH_R_QB(SimulatorDataStore.InstDesc idesc) {
        super(idesc);
        SetWriteResultToReg(true);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    @Override
    protected int Compute(int rs, int rt) {
        DSP dsp = m_processor.getDSP();
        int rd;
        rd = dsp.SUBUH_R_QB(rs, rt);
        return rd;
    }
}
