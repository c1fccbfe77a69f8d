/*
 * 16-bit branch taken when a register is zero: FetchInit delegates to FetchInit_RX_Offset,
 * LoadAluOrMDU loads the Alu from RS as a signed value, and CheckCondition tests EQZ.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class BEQZ extends InstructionTypeJ16
{
    public BEQZ(SimulatorDataStore.InstDesc instDesc)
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
        return m_processor.getAlu().EQZ();
    }
}
