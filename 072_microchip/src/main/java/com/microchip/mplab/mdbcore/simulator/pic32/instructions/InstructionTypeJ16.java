/*
 * Base for 16-bit-encoded branches: FetchInit helpers set the source register and a sign-extended
 * offset, and Compute jumps relative to the instruction's own address when CheckCondition, false
 * here, holds.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class InstructionTypeJ16 extends InstructionMIPS32
{

    public InstructionTypeJ16(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
    }

    @Override
    protected boolean LoadAluOrMDU()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    protected void FetchInit_RX_Offset(long instWord)
    {
        long rx = getOperand(InstrutionField.rx);
        long offset = getOperand(InstrutionField.offset);
        long rs = Xlat(rx);
        // A PC increment of 2 means an 8-bit offset, otherwise a 16-bit one; both are
        // sign-extended.
        if (getPCIncrement() == 2L) {
            Set8bitLiteralSE(offset);
        }
        else {
            Set16bitLiteralSE(offset);
        }
        SetSrcRSIdx(rs);
    }

    protected void FetchInit_R24_Offset(long instWord)
    {
        long offset = getOperand(InstrutionField.offset);
        // Register 24 is fixed instead of coming from an rx field.
        long rs = 24L;
        if (getPCIncrement() == 2L) {
            Set8bitLiteralSE(offset);
        }
        else {
            Set16bitLiteralSE(offset);
        }
        SetSrcRSIdx(rs);
    }

    @Override
    protected void Compute()
    {
        if (CheckCondition()) {
            long newPC;
            if (getPCIncrement() == 2L) {
                // Example: instruction at 0x100, increment 2 and literal -3 give 0x100 + 2 - 6 =
                // 0xFC, and bit 0 is then cleared.
                newPC = m_InstrPC + 2L + (GetLiteral() << 1);
            }
            else {
                newPC = m_InstrPC + 4L + (GetLiteral() << 1);
            }
            m_processor.setPC(newPC & ~1L);

            setCompleted(true);
        }
        IncState();
    }

    protected boolean CheckCondition()
    {
        return false;
    }
}
