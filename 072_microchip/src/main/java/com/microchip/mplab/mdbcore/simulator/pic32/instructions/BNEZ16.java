/*
 * Short-form branch taken when a register is nonzero: the rs field is mapped through XlatM0_16
 * before it becomes the RS index, the offset is sign-extended from 7 bits, and the Alu, loaded
 * signed from RS, is tested with NEQZ.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class BNEZ16 extends InstructionTypeJ16
{
    public BNEZ16(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
    }

    @Override
    protected void FetchInit(long instWord)
    {
        long rs = getOperand(InstrutionField.rs);
        long lit16 = getOperand(InstrutionField.offset);
        rs = XlatM0_16(rs);
        Set7bitLiteralSE(lit16);
        SetSrcRSIdx(rs);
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
            return m_processor.getAlu().NEQZ();
    }

}
