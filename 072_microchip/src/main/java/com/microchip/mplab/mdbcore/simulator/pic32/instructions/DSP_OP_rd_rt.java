package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * Base class for DSP instructions that read rt and write one int result to rd.
 */
public abstract class DSP_OP_rd_rt extends InstructionMIPS32
{

    public DSP_OP_rd_rt(SimulatorDataStore.InstDesc instDesc)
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
        long rd = getOperand(InstrutionField.rd);
        long rt = getOperand(InstrutionField.rt);
        SetSrcRTIdx(rt);
        SetDestRDIdx(rd);
    }

    @Override
    protected void Compute()
    {
        // rt is read as a full core register and narrowed to 32 bits before the subclass sees it.
        int rtValue = (int) m_processor.readCoreReg(m_srcRTIdx);
        int rdvalue = Compute(rtValue);
        m_processor.writeCoreReg(m_destRDIdx, rdvalue);
    }

    /**
     * Each instruction needs to override this function with the specific
     * operation it requires. In it there should be appropriate access to the
     * m_processor object to read or write registers
     * 
     * @param rt
     */
    protected abstract int Compute(int rt);

}
