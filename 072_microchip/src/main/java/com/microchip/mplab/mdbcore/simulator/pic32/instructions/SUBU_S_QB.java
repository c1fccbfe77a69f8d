package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

/**
 * ********************************************
 * <li>subu_s_qb Subtract Unsigned 8-bit values with Saturation
 * <li>subu_s_qb Description: rd = { sat_u8(urs[7:0] -   urt[7:0])   ...
 * <li>sat_u8(urs[31:24] - urt[31:24])}
 * <li>Subtract the 4 bytes of operands rs and rt. Place the result in
 * register rd. With saturation, but without rounding.
 * *****************************************
 */
public class SUBU_S_QB extends DSP_OP_rs_rt_rd {

    /**
     * Byte differences below zero clamp to 0 rather than wrapping; implemented by DSP.SUBU_S_QB.
     */
    public SUBU_S_QB(SimulatorDataStore.InstDesc idesc) {
        super(idesc);
        SetWriteResultToReg(true);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    @Override
    protected int Compute(int rs, int rt) {
        DSP dsp = m_processor.getDSP();
        int rd;
        rd = dsp.SUBU_S_QB(rs, rt);
        return rd;
    }
}
