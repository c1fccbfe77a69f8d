/*
 * Same decode and Equal test on the processor's Alu as BEQ; the only difference is that the
 * constructor also sets bitstoshift to 1.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.Alu;

public class BEQ32 extends InstructionTypeJ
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

    public BEQ32(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
        decodeType = DecodeType.Register2;
        // This assignment is the one line that separates this class from BEQ, so changing it
        // changes only this encoding.
        bitstoshift = 1;
    }

    @Override
    protected boolean CheckCondition()
    {
        final Alu alu = m_processor.getAlu();
        return alu.Equal();
    }
}
