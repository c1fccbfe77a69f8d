/*
 * Decodes rd and rt, then Compute writes to rd the low 16 bits of rt with each bit inverted and
 * the upper half zero, the same arithmetic as BALIGN's Compute.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class BITREV extends InstructionMIPS32
{

    public BITREV(SimulatorDataStore.InstDesc instDesc)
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
        int lit = -1;
        int rdvalue = 0;
        int rtValue = (int) m_processor.readCoreReg(m_srcRTIdx);
        // Example: rt = 0x0000FF00 keeps 0xFF00, and 0xFF00 ^ 0xffff leaves 0x00FF in rd.
        rdvalue = rtValue & 0xffff;
        rdvalue = rdvalue ^ 0xffff;
        m_processor.writeCoreReg(m_destRDIdx, rdvalue);
    }
}
