package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * Base class for DSP instructions that combine rt with the sa field and write the result to rd.
 */
public abstract class DSP_OP_rd_rt_sa extends InstructionMIPS32
{

    public DSP_OP_rd_rt_sa(SimulatorDataStore.InstDesc instDesc)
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
        int sa = getOperand(InstrutionField.sa);
        long rd = getOperand(InstrutionField.rd);
        long rt = getOperand(InstrutionField.rt);

        SetDestRDIdx(rd);
        SetSrcRTIdx(rt);
        // The sa field is stored as the literal and reaches the subclass through m_ulLiteral as
        // its second argument.
        SetbitLiteral(sa);
    }

    @Override
    protected void Compute()
    {

        int rtValue = (int) m_processor.readCoreReg(m_srcRTIdx);

        // The subclass result reuses rtValue and then goes to rd; the source register rt is not
        // written.
        rtValue = Compute(rtValue, (int) m_ulLiteral);
        m_processor.writeCoreReg(m_destRDIdx, rtValue);
    }

    /**
     * Each instruction needs to override this function with the specific
     * operation it requires. In it there should be appropriate access to the
     * m_processor object to read or write registers
     * 
     * @param rt
     * @param sa
     */
    protected abstract int Compute(int rt, int sa);

}
