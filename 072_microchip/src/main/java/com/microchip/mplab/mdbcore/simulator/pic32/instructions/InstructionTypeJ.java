/*
 * Base for branch instructions. FetchInit decodes the register or RS-plus-offset form, sets the
 * branch delay PC and marks a conditional branch; LoadAluOrMDU loads the operands decodeType calls
 * for; Compute branches when CheckCondition holds. CheckCondition returns false here, so a
 * subclass must override it for any branch to be taken.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.PIC32Processor;

public class InstructionTypeJ extends InstructionMIPS32
{

    enum DecodeType
    {

        Register1, Register2, RS_Offset, RS_Offset_Signed
    };

    /**
     * No initializer, so a null decodeType makes FetchInit use DecodeBRA32 and LoadAluOrMDU load
     * nothing.
     */
    DecodeType decodeType;
    boolean isJumpLikelyInstruction = false;
    long m_lJumpOffset;
    int bitstoshift = 2;

    public InstructionTypeJ(SimulatorDataStore.InstDesc instDesc)
    {

        super(instDesc);
    }

    @Override
    public void execute(long instWord1, long instWord2)
    {
    }

    @Override
    protected void FetchInit(long instWord)
    {
        IncRefCount();
        InitState();
        int op32bits = (int) instWord;
        if (decodeType == DecodeType.RS_Offset || decodeType == DecodeType.RS_Offset_Signed) {
            DecodeBRA32_RS_Offset(instWord);
        }
        else {
            DecodeBRA32(instWord);
        }

        m_processor.SetBraDelayPC();
        SetConditionalBranch(true);
    }

    @Override
    protected boolean LoadAluOrMDU()
    {
        boolean ret = true;
        if (decodeType == DecodeType.Register1 || decodeType == DecodeType.RS_Offset) {
            m_processor.LoadAlu_RS_Unsigned(this);
        }
        else if (decodeType == DecodeType.RS_Offset_Signed) {
            m_processor.LoadAlu_RS_Signed(this);
        }
        else if (decodeType == DecodeType.Register2) {
            m_processor.LoadAlu_RS_RT_Unsigned(this);
        }
        return ret;
    }

    @Override
    protected void Compute()
    {
        // The literal counts 4-byte units in MIPS32 mode and 2-byte units otherwise; literal 3
        // moves the PC by 12 or by 6.
        if (m_processor.getISAMode()
                == PIC32Processor.ISAMode.MIPS32) {
            bitstoshift = 2;
        }
        else {
            bitstoshift = 1;
        }
        if (CheckCondition()) {
            long newPC = m_processor.getPC() + (GetLiteral() << (bitstoshift));
            // The PC before it changes is saved as the delay-slot PC.
            m_processor.setBranchDelayslotPC(m_processor.getPC());
            m_processor.setPC(newPC);

            setCompleted(true);
        }
        else if (isJumpLikelyInstruction) {
            // A branch-likely that is not taken skips the 4-byte delay slot.
            m_processor.setPC(m_processor.getPC() + 4L);
        }
        IncState();
    }

    protected void SetJumpOffset(long lOffset)
    {
        m_lJumpOffset = lOffset;
    }

    protected boolean CheckCondition()
    {
        return false;
    }

    @Override
    protected void Write()
    {
        m_processor.SetPCInstWrite(InstrPC(), Instr32bit());
    }

    protected void DecodeJumpReg32(long encoding)
    {
        // Fields are read low to high: hint in bits 6 to 10, RD in 11 to 15, and after a further
        // shift of 10, RS in bits 21 to 25.
        encoding = encoding >> 6L;
        SetHint(encoding & 0x1FL);
        encoding = encoding >> 5L;
        SetDestRDIdx(encoding & 0x1FL);
        encoding = encoding >> 10L;
        SetSrcRSIdx(encoding & 0x1FL);
    }

}
