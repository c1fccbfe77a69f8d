package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

/**
 * ********************************************
 * <li>subuh_qb Subtract Unsigned Upper Bits
 * <li>The bytes of the operands rs and rt are interpreted as unsigned
 * integers. Subtract them, dividing the results by 2. The four results are
 * placed in register rd. No rounding or saturation.
 * *****************************************
 */
public class SUBUH_QB extends DSP_OP_rs_rt_rd {

    /**
     * Operates on four unsigned bytes at once; each difference is halved with no rounding or
     * saturation.
     */
    public SUBUH_QB(SimulatorDataStore.InstDesc idesc) {
        super(idesc);
        SetWriteResultToReg(true);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    @Override
    protected int Compute(int rs, int rt) {
        DSP dsp = m_processor.getDSP();
        int rd;
        rd = dsp.SUBUH_QB(rs, rt);
        return rd;
    }
}
