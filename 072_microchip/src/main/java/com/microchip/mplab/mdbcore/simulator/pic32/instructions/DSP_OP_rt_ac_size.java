package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * Base class for DSP instructions that combine rt with a size field into accumulator ac.
 */
public abstract class DSP_OP_rt_ac_size extends InstructionMIPS32
{

    public DSP_OP_rt_ac_size(SimulatorDataStore.InstDesc instDesc)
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
        long size = getOperand(InstrutionField.size);
        long rt = getOperand(InstrutionField.rt);
        // The size is stored as the literal and passed first to the subclass Compute.
        SetbitLiteral(size);
        SetSrcRTIdx(rt);
        SetDestACIdx(ac);
    }

    @Override
    protected void Compute()
    {
        // The subclass owns the accumulator update; only the rt value and the index are passed in.
        int rtValue = (int)m_processor.readCoreReg(m_srcRTIdx);
        Compute((int)m_ulLiteral, rtValue, m_destACIdx);
    }

    /**
     * Each instruction needs to override this function with the specific
     * operation it requires. In it there should be appropriate access to the
     * m_processor object to read or write registers
     * 
     * @param size
     * @param rtValue
     * @param ac
     */
    protected abstract void Compute(int size, int rtValue, int ac);
    
}
