/*
 * Short-form branch taken when a register is zero: the rs field is mapped through XlatM0_16 into
 * the RS index, the offset is sign-extended from 8 bits, and the Alu is loaded signed from RS and
 * tested with EQZ.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class BEQZ16 extends InstructionTypeJ16
{
    public BEQZ16(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
    }

    @Override
    protected void FetchInit(long instWord)
    {
        long rs = getOperand(InstrutionField.rs);
        long lit16 = getOperand(InstrutionField.offset);
        // The short register field must be mapped through XlatM0_16 before use as a core register
        // index.
        rs = XlatM0_16(rs);
        SetSrcRSIdx(rs);
        // Eight bits here, whereas BNEZ16 sign-extends only 7.
        Set8bitLiteralSE(lit16);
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
