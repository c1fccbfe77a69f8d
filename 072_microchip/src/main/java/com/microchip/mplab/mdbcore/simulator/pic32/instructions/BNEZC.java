/*
 * Simulates a compact branch taken when register rs is nonzero. FetchInit records the rs index and
 * offset literal, LoadAluOrMDU loads rs into the ALU, and Compute tests the ALU's nonzero check
 * before redirecting the PC.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class BNEZC extends InstructionTypeJ16
{
    public BNEZC(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
    }

    @Override
    protected void FetchInit(long instWord)
    {
        long rs = getOperand(InstrutionField.rs);

        long offset = getOperand(InstrutionField.offset);

        Set16bitLiteralSE(offset);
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

    @Override
    protected void Compute()
    {   if (CheckCondition()) {
            // The offset counts halfwords: a literal of 3 moves the PC forward by 6.
            long newPC = m_processor.getPC() + (GetLiteral() << 1);
            // Bit 0 is cleared so the new PC is always even.
            m_processor.setPC(newPC & (~1L));
            setCompleted(true);
        }
        // The state advances whether or not the branch is taken.
        IncState();
    }
}
