package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * Base class for DSP instructions using rs, rt and a shift field. Unlike the rd forms, the result
 * is written back into rt.
 */
public abstract class DSP_OP_rs_rt_sa extends InstructionMIPS32
{
    public DSP_OP_rs_rt_sa(SimulatorDataStore.InstDesc instDesc)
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
        // The amount comes from the shift field, not sa, and reaches the subclass through
        // m_ulLiteral.
        int sa = getOperand(InstrutionField.shift);
        long rs = getOperand(InstrutionField.rs);
        long rt = getOperand(InstrutionField.rt);

        SetSrcRSIdx(rs);
        SetSrcRTIdx(rt);
        SetbitLiteral(sa);
    }

    @Override
    protected void Compute()
    {
        int rtValue = (int) m_processor.readCoreReg(m_srcRTIdx);
        int rsValue = (int) m_processor.readCoreReg(m_srcRSIdx);
        rtValue = Compute(rsValue, rtValue, (int) m_ulLiteral);
        // The result overwrites rt, the source register, because this form has no rd.
        m_processor.writeCoreReg(m_srcRTIdx, rtValue);
    }

    /**
     * Each instruction needs to override this function with the specific
     * operation it requires. In it there should be appropriate access to the
     * m_processor object to read or write registers
     * 
     * @param rs
     * @param rt
     * @param sa
     */
    protected abstract int Compute(int rs, int rt, int sa);

}
