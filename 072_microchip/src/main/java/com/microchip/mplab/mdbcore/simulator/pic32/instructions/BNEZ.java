/*
 * 16-bit branch taken when a register is nonzero, mirroring BEQZ: FetchInit calls
 * FetchInit_RX_Offset, LoadAluOrMDU loads RS signed into the Alu, and CheckCondition tests NEQZ
 * instead of EQZ.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class BNEZ extends InstructionTypeJ16
{
    public BNEZ(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
    }

    @Override
    protected void FetchInit(long instWord)
    {
        FetchInit_RX_Offset(instWord);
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
