/*
 * Simulates a 16-bit compare-immediate: it XORs a translated register with the decoded immediate
 * and writes the result to register 24, zero meaning equal; getOP builds this instruction's
 * encoding pattern.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.Alu;

public class CMPI extends InstructionTypeI
{
    static public long getOP()
    {
        // The three bit strings give the opcode, rx and the final two-bit field of the pattern.
        return MIPS16_OperationCode.getITypeOP("01110", //opcode 5 bits
                "011", // rx 3 bits
                "01"); // bits 2
    }

    public CMPI(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
        SetWriteResultToReg(true);
    }

    @Override
    protected void FetchInit(long instWord)
    {
        long rx = getOperand(InstrutionField.rx);
        long immediate = getOperand(InstrutionField.immediate);
        SetSrcRSIdx(Xlat(rx));
        // The destination is fixed at register 24 rather than taken from the instruction word.
        SetDestRDIdx(24);
        // The immediate is kept as the bit literal so the load stage can pair it with rs.
        SetbitLiteral(immediate);
    }

    @Override
    protected boolean LoadAluOrMDU()
    {
        m_processor.LoadAlu_RS_SA_Unsigned(this);
        return true;
    }

    @Override
    protected void Compute()
    {
        Alu alu = m_processor.getAlu();
        // Example: rs 0x1234 XOR immediate 0x34 gives 0x1200, nonzero, so the values differ.
        alu.Xor();
        m_processor.writeCoreReg(m_destRDIdx, alu.GetValue());
        setTraceData(0xffff0000L | m_destRDIdx,
                alu.GetValue());
    }
}
