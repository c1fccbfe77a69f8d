/*
 * Branches when RS is zero, like BEQZ16, but the rs field becomes the core register index directly
 * with no XlatM0_16 mapping, and the offset is sign-extended from 16 bits; the Alu is loaded
 * signed from RS and tested with EQZ.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class BEQZC extends InstructionTypeJ16
{
    public BEQZC(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
    }

    @Override
    protected void FetchInit(long instWord)
    {
        long rs = getOperand(InstrutionField.rs);
        long lit16 = getOperand(InstrutionField.offset);
        SetSrcRSIdx(rs);
        Set16bitLiteralSE(lit16);
    }

    @Override
    protected boolean LoadAluOrMDU()
    {
        m_processor.LoadAlu_RS_Signed(this);
        return true;
    }

    @Override
    protected boolean CheckCondition()
    {
        return m_processor.getAlu().EQZ();
    }

}
