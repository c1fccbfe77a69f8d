package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/*******************************************
 * subqh_w Subtract Q31 elements, no rounding nor saturation.  [Q31]
 * subqh_w Description: rd = (rs - rt) / 2
 *          The operands, rs and rt, are interpreted as Q31 numbers.
 *          Subtract them, dividing the result by 2. The 32 bits of the result are
 *          placed in register rd. Neither saturation nor rounding is employed.
 *******************************************/
public class SUBQH_W extends DSP_OP_rs_rt_rd {

    public SUBQH_W(SimulatorDataStore.InstDesc idesc) {
        super(idesc);
        SetWriteResultToReg(true);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    @Override
    protected int Compute(int rs, int rt) {
        m_processor.getDSP();
        int rd;

        // The subtraction is widened to 64 bits before halving, so it does not wrap.
        long diff = (long) rs - rt;
        // The arithmetic shift rounds toward negative infinity, so -3 >> 1 gives -2.
        rd = (int) (diff >> 1);

        return rd;
    }
}
