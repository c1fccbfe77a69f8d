/*
 * Simulates a 16-bit conditional branch: the inherited flow decodes the word, loads rs as a signed
 * ALU operand, then asks CheckCondition whether the branch is taken.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class BTNEZ extends InstructionTypeJ16
{
    public BTNEZ(SimulatorDataStore.InstDesc instDesc)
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
        // Taken when the loaded value is nonzero, e.g. rs = -5 branches and rs = 0 falls through.
        return m_processor.getAlu().NEQZ();
    }
}
