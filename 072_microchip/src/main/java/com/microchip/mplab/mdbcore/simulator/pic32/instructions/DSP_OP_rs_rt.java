package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * Base class for DSP instructions that read rs and rt and return no register result. A subclass
 * writes any effect itself.
 */
public abstract class DSP_OP_rs_rt extends InstructionMIPS32
{

    public DSP_OP_rs_rt(SimulatorDataStore.InstDesc instDesc)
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
        // rd is decoded and recorded, but Compute here never writes to it.
        long rd = getOperand(InstrutionField.rd);
        long rs = getOperand(InstrutionField.rs);
        long rt = getOperand(InstrutionField.rt);
        SetSrcRSIdx(rs);
        SetSrcRTIdx(rt);
        SetDestRDIdx(rd);
    }

    @Override
    protected void Compute()
    {
        int rtValue = (int) m_processor.readCoreReg(m_srcRTIdx);
        int rsValue = (int) m_processor.readCoreReg(m_srcRSIdx);
       // The subclass gets rs first and rt second, while the registers are read in the opposite
       // order.
       Compute(rsValue, rtValue);
    }

    /**
     * Each instruction needs to override this function with the specific
     * operation it requires. In it there should be appropriate access to the
     * m_processor object to read or write registers
     * 
     * @param rs
     * @param rt
     */
    protected abstract void Compute(int rs, int rt);

}
