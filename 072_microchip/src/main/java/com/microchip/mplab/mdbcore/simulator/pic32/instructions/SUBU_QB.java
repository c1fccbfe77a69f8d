package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

/**
 * ********************************************
 * <li>subu_qb Subtract Unsigned values with No Saturation
 * <li>subu_qb Description: rd = { urs[7:0] -   rt[7:0] ...
 * <li>urs[31:24] - rt[31:24]}
 * <li>Subtract the 4 bytes of operands rs and rt and place the truncated
 * results in register rd. No saturation or rounding is done.
 * *****************************************
 */
public class SUBU_QB extends DSP_OP_rs_rt_rd {

    /**
     * Each byte difference is truncated to 8 bits, so 0x00 - 0x01 gives 0xff in that byte.
     */
    public SUBU_QB(SimulatorDataStore.InstDesc idesc) {
        super(idesc);
        SetWriteResultToReg(true);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    @Override
    protected int Compute(int rs, int rt) {
        DSP dsp = m_processor.getDSP();
        int rd;
        rd = dsp.SUBU_QB(rs, rt);
        return rd;
    }
}
