/*
 * Simulates the 16-bit AND with an encoded immediate. FetchInit maps the rs and rd fields through
 * XlatM0_16. It turns the 4-bit immediate field into a mask through Decode_Immediate and the
 * Immediates table, and stores that mask as the literal. execute decodes once, then ANDs the rs
 * register with the literal, writes and traces rd, and marks the instruction completed.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class ANDI16 extends InstructionMIPS32
{

    public ANDI16(SimulatorDataStore.InstDesc id)
    {
        super(id);
    }

    @Override
    protected void FetchInit(long instWord)
    {

        /*
        Immediate field encoding (decimal value)    Immediate
        0                                           128
        1                                           1
        2                                           2
        3                                           3
        4                                           4
        5                                           7
        6                                           8
        7                                           15
        8                                           16
        9                                           31
        10                                          32
        11                                          63
        12                                          64
        13                                          255
        14                                          32768
        15                                          65535
        
         */

        long rs = getOperand(InstrutionField.rs); // the rs value
        long rd = getOperand(InstrutionField.rd);
        long imm = getOperand(InstrutionField.immediate);

        // XlatM0_16 maps the compact register fields to core register numbers.
        rs = XlatM0_16(rs);
        rd = XlatM0_16(rd);

        // For example field 13 decodes to 0xff, so an rs value of 0x1234 yields 0x34.
        imm = Decode_Immediate(imm);

        SetDestRDIdx(rd);
        SetSrcRSIdx(rs);
       
        SetbitLiteral(imm);

    }

    // Decoded immediate values, indexed by the encoded immediate field
    long Immediates[] =
    {
        0x80, 0x1, 0x02, 0x3, 0x04, 0x07, 0x08, 0x0F, 0x10, 0x1f, 0x20, 0x3f, 0x40, 0xff, 0x8000, 0xffff
    };
    // -----------------------------------------------------------------------------

    long Decode_Immediate(long imm)
    {

        // Field 0 is tested first and gives 0x80, the same as Immediates[0]. Fields 1 to 15 index
        // the table. Values outside 0..15 reach the assert, and are returned unchanged when
        // assertions are disabled.
        if(imm == 0)
            imm = 0x80;
        else if(imm >= 0 && imm < 0x10)
            imm = Immediates[(int)imm];
        else
            assert(false);
        return imm;
    }

    @Override
    protected boolean LoadAluOrMDU()
    {
        return true;
    }

    @Override
    public void execute(long instWord)
    {
        if(decoded == false)
        {
            FetchInit(instWord);
            decoded = true;
        }

        long ulData2 = m_processor.readCoreReg(m_srcRSIdx);
        m_processor.readCoreReg(m_srcRTIdx);

        // Only the rs value enters the result; with mask 0x8000 (field 14) only bit 15 of rs
        // survives.
        long ulData = ulData2 & m_ulLiteral;

        m_processor.writeCoreReg(m_destRDIdx, ulData);
        setTraceData(0xffff0000L | m_destRDIdx, ulData);

        setCompleted(true);
    }

}
