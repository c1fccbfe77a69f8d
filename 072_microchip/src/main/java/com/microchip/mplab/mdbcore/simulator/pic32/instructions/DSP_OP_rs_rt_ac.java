package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * Base class for DSP instructions that read rs and rt and update accumulator ac. The subclass
 * Compute gets the accumulator index, not its value.
 */
public abstract class DSP_OP_rs_rt_ac extends InstructionMIPS32
{

    public DSP_OP_rs_rt_ac(SimulatorDataStore.InstDesc instDesc)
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
        // The ac field is narrowed to int, since it is only used as an accumulator index.
        int ac = getOperand(InstrutionField.ac);
        
        long rs = getOperand(InstrutionField.rs);
        long rt = getOperand(InstrutionField.rt);
        SetSrcRSIdx(rs);
        SetSrcRTIdx(rt);
        SetDestACIdx(ac);
    }

    @Override
    protected void Compute()
    {
        int rtValue = (int)m_processor.readCoreReg(m_srcRTIdx);
        int rsValue = (int)m_processor.readCoreReg(m_srcRSIdx);
        // Only m_destACIdx is passed on, and the subclass reads and writes that accumulator
        // itself.
        Compute(rsValue, rtValue, m_destACIdx);

    }

    /**
     * Each instruction needs to override this function with the specific
     * operation it requires. In it there should be appropriate access to the
     * m_processor object to read or write registers
     * 
     * @param rsValue
     * @param rtValue
     * @param ac
     */
    protected abstract void Compute(int rsValue, int rtValue, int ac);
    
}
