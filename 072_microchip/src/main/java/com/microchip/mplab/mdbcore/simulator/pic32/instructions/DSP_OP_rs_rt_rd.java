package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * Base class for three-register DSP instructions: the subclass result computed from rs and rt is
 * written to rd.
 */
public abstract class DSP_OP_rs_rt_rd extends InstructionMIPS32
{

    public DSP_OP_rs_rt_rd(SimulatorDataStore.InstDesc instDesc)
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
        long rs = getOperand(InstrutionField.rs);
        long rt = getOperand(InstrutionField.rt);
        SetSrcRSIdx(rs);
        SetSrcRTIdx(rt);
        SetDestRDIdx(rd);
    }

    @Override
    protected void Compute()
    {
        // Both sources are read before rd is written, so a result is correct even when rd is the
        // same register as rs or rt.
        int rtValue = (int) m_processor.readCoreReg(m_srcRTIdx);
        int rsValue = (int) m_processor.readCoreReg(m_srcRSIdx);
       int rdvalue =  Compute(rsValue, rtValue);
       m_processor.writeCoreReg(m_destRDIdx, rdvalue);
    }

    /**
     * Each instruction needs to override this function with the specific
     * operation it requires. In it there should be appropriate access to the
     * m_processor object to read or write registers
     * 
     * @param rs
     * @param rt
     */
    protected abstract int Compute(int rs, int rt);


}
