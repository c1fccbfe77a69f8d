/*
 * 16-bit branch taken when the Alu's EQZ flag holds: FetchInit delegates to FetchInit_R24_Offset,
 * and LoadAluOrMDU loads the RS value into the Alu as signed.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class BTEQZ extends InstructionTypeJ16
{
    public BTEQZ(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
    }

    @Override
    protected void FetchInit(long instWord)
    {
        FetchInit_R24_Offset(instWord);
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
