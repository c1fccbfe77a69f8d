/*
 * Adds a word-scaled immediate to the stack pointer and writes the sum to a register chosen from
 * the rd field through XlatM0_16. Compute reads register 29 directly and does not use the ALU.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class ADDIUR1SP extends InstructionTypeI
{

    public static long getOP()
    {
        return MIPS16_OperationCode.getITypeOP("00000", "011", "10000001");
    }
// ADDIUR1SP: Add Immediate Unsigned(to Register 1,Stack Pointer)

    public ADDIUR1SP(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
        this.SetWriteResultToReg(true);
    }

    @Override
    protected void FetchInit(long instWord)
    {
        long immediate = this.getOperand(InstrutionField.immediate);
        long rd = this.getOperand(InstrutionField.rd);
        rd = this.XlatM0_16(rd);
        this.SetDestRDIdx(rd);
        // The shift makes the immediate a byte offset, so 3 becomes 12.
        this.SetbitLiteral(immediate << 2);
    }

    @Override
    protected boolean LoadAluOrMDU()
    {
        return true;
    }

    @Override
    protected void Compute()
    {
        long sp = m_processor.readCoreReg(29);  // $sp
        long newvalue = sp + m_ulLiteral;
        m_processor.writeCoreReg(m_destRDIdx, newvalue);
        // Register 29 and the literal are traced as inputs before the result entry.
        this.setTraceData(0xFFFF0000L | 29L, sp, 0xFFFE0000L, this.m_ulLiteral);
        this.setTraceData(0xFFFF0000L | m_destRDIdx, newvalue);
    }
}
