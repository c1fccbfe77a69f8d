/*
 * Writes a PC-relative address into a register. FetchInit takes the destination from the microMIPS
 * rs field through XlatM0_16 or from rx through Xlat, and stores the literal. Compute adds the
 * literal to the instruction's PC and aligns the result to a word.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class ADDIUPC extends InstructionTypeI
{

    public static long getOP()
    {
        return MIPS16_OperationCode.getITypeOP("01001", "011", "01");
    }

    public ADDIUPC(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
        this.SetWriteResultToReg(true);
    }

    @Override
    protected void FetchInit(long instWord)
    {
        if (m_processor.micromips_supported()) {
           long rs = this.getOperand(InstrutionField.rs);
           long immediate = this.getOperand(InstrutionField.immediate);
           rs = this.XlatM0_16(rs);
           this.SetDestRDIdx(rs);
           // The immediate counts words, so it is shifted left by two to give a byte offset; for
           // example, 3 becomes 12.
           this.SetbitLiteral(immediate<<2);
        } else {
        long rx = this.getOperand(InstrutionField.rx);
        long immediate = this.getOperand(InstrutionField.immediate);
            this.SetDestRDIdx(Xlat(rx));
            if (getPCIncrement() == 2) {
               this.SetbitLiteral(immediate << 2);
            } else
               this.Set16bitLiteralSE(immediate);
         }
    }

    @Override
    protected boolean LoadAluOrMDU()
    {
        return true;
    }

    @Override
    protected void Compute()
    {
        long newvalue;
        // A 2-byte instruction masks the sum down to a multiple of four: PC 0x1006 plus 8 gives
        // 0x100E, which becomes 0x100C. Other lengths align the PC before adding.
        if (getPCIncrement() == 2) {
            newvalue = m_InstrPC + m_ulLiteral;
            newvalue &= 0xFFFFFFFCL;
        } else {
            newvalue = (m_InstrPC & 0xFFFFFFFCL) + m_ulLiteral;
        }
        m_processor.writeCoreReg(m_destRDIdx, newvalue);
        // The literal is traced as an input before the destination result.
        this.setTraceData(-1L, -1L, 0xFFFE0000L, this.m_ulLiteral);
        this.setTraceData(0xFFFF0000L | m_destRDIdx, newvalue);
    }
}
