/*
 * Builds a word-scaled branch from a sign-extended 16-bit offset; when it branches, Compute
 * records the current PC as the branch delay slot PC before replacing it, and when the DSP value
 * is below 32 it changes neither the PC nor the completion state.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

/**
 * Branches when the DSP control value read here is at least 32. No register write happens in Compute.
 */
public class BPOSGE32 extends InstructionMIPS32
{

    public BPOSGE32(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
        SetWriteResultToReg(true);
    }

    @Override
    protected boolean LoadAluOrMDU()
    {
        return true;
    }

    @Override
    protected void FetchInit(long instWord)
    {
        // The short cast sign-extends the 16-bit field, so a field of 0xFFFE is stored as -2.
        m_ulLiteral = (short) getOperand(InstrutionField.offset);
        long rs = getOperand(InstrutionField.rs);
        long rt = getOperand(InstrutionField.rt);
        SetSrcRSIdx(rs);
        SetSrcRTIdx(rt);
    }

    @Override
    protected void Compute()
    {
        final DSP dsp = m_processor.getDSP();
        int pos = dsp.getDSPControlbits(63, 0);
        if (pos >= 32) {
            // The offset counts 4-byte units from the current PC: a literal of -2 gives a target
            // of PC - 8.
            final long newPC = m_processor.getPC() + (GetLiteral() << 2);
            m_processor.setBranchDelayslotPC(m_processor.getPC());
            m_processor.setPC(newPC);
            setCompleted(true);
        }
    }
}
