package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * Base class for DSP instructions that combine rt with a shift field into accumulator ac.
 */
public abstract class DSP_OP_rt_ac_shift extends InstructionMIPS32
{

    public DSP_OP_rt_ac_shift(SimulatorDataStore.InstDesc instDesc)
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
        int ac = getOperand(InstrutionField.ac);
        long shift = getOperand(InstrutionField.shift);
        long rt = getOperand(InstrutionField.rt);
        // The shift is stored as the literal; Compute passes it first, ahead of the rt value.
        SetbitLiteral(shift);
        SetSrcRTIdx(rt);
        SetDestACIdx(ac);
    }

    @Override
    protected void Compute()
    {
        int rtValue = (int)m_processor.readCoreReg(m_srcRTIdx);
        // The accumulator index is passed rather than its value, so the subclass reads and writes
        // that accumulator itself.
        Compute((int)m_ulLiteral, rtValue, m_destACIdx);
    }

    /**
     * Each instruction needs to override this function with the specific
     * operation it requires. In it there should be appropriate access to the
     * m_processor object to read or write registers
     * 
     * @param shift
     * @param rtValue
     * @param ac
     */
    protected abstract void Compute(int shift, int rtValue, int ac);
    
}
