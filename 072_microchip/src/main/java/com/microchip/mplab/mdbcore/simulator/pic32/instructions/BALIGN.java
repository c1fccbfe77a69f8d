/*
 * Decodes rd, rt and the bp field at fetch, then in Compute writes to rd the low 16 bits of rt
 * with every one of those bits inverted, leaving the upper 16 bits of rd zero.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class BALIGN extends InstructionMIPS32
{

    public BALIGN(SimulatorDataStore.InstDesc instDesc)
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
        m_ulLiteral = getOperand(InstrutionField.bp);
        long rd = getOperand(InstrutionField.rd);
        long rt = getOperand(InstrutionField.rt);
        SetDestRDIdx(rd);
        SetSrcRTIdx(rt);
    }

    @Override
    protected void Compute()
    {
        int rdvalue = 0;
        int rtValue = (int) m_processor.readCoreReg(m_srcRTIdx);
        // Example: rt = 0x12345678 keeps 0x5678, and 0x5678 ^ 0xffff puts 0xA987 in rd.
        rdvalue = rtValue & 0xffff;
        rdvalue = rdvalue ^ 0xffff;
        m_processor.writeCoreReg(m_destRDIdx, rdvalue);
    }
}
