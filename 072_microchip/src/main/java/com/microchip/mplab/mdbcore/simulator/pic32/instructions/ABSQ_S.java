/*
 * Shared base for the saturating absolute-value instructions. FetchInit records rt as the source
 * and rd as the destination, and Compute reads rt as a 32-bit int, passes it to the subclass's abs
 * and writes the result to rd.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public abstract class ABSQ_S extends InstructionMIPS32
{

    public ABSQ_S(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
        this.SetWriteResultToReg(true);
    }

    @Override
    protected boolean LoadAluOrMDU()
    {
        return true;
    }

    @Override
    protected void FetchInit(long instWord)
    {
        long rd = this.getOperand(InstrutionField.rd);
        long rt = this.getOperand(InstrutionField.rt);
        this.SetSrcRTIdx(rt);
        this.SetDestRDIdx(rd);
    }

    @Override
    protected void Compute()
    {
        m_processor.getDSP();
        int rtValue = (int) m_processor.readCoreReg(m_srcRTIdx);
        int rdvalue = abs(rtValue);

        m_processor.writeCoreReg(m_destRDIdx, rdvalue);
    }

    protected abstract int abs(int rt);
}
