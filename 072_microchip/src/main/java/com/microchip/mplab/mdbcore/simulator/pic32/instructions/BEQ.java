/*
 * Conditional branch taken when the two source registers compare equal: FetchInit records rt, rs
 * and the offset sign-extended from 16 bits, and CheckCondition takes its answer from the Equal
 * flag of the processor's Alu rather than reading the registers itself.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.Alu;

public class BEQ extends InstructionTypeJ
{
    @Override
    protected void FetchInit(long instWord)
    {
        int rt = getOperand(InstrutionField.rt);
        int rs = getOperand(InstrutionField.rs);
        int offset = getOperand(InstrutionField.offset);
        Set16bitLiteralSE(offset);
        SetSrcRTIdx(rt);
        SetSrcRSIdx(rs);
    }

    public BEQ(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
        decodeType = DecodeType.Register2;
    }

    @Override
    protected boolean CheckCondition()
    {
        final Alu alu = m_processor.getAlu();
        return alu.Equal();
    }
}
