package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * Unconditional branch shared by the 16-bit and 32-bit encodings; the PC increment tells them
 * apart.
 */
public class B extends InstructionTypeJ16
{
    public B(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
    }

    public static long getOP()
    {
        return MIPS16_OperationCode.getITypeOP("01100", "011", "01");
    }

    @Override
    protected void FetchInit(long instWord)
    {
        long offset = getOperand(InstrutionField.offset);
        // The offset field width depends on the encoding, so the sign extension width has to match
        // it or negative offsets turn into large forward jumps.
        if (getPCIncrement() == 2) {
            if (m_processor.micromips_supported()) {
                // microMIPS 16-bit B: sign extend the 10-bit literal.
                Set10bitLiteralSE(offset);
            } else {
                // MIPS16->B
                // sign extend the 11-bit literal.
                Set11bitLiteralSE(offset);
            }
        } else {
            Set16bitLiteralSE(offset);
        }
    }

    @Override
    protected void Compute()
    {
        if (CheckCondition()) {
            long newPC;
            // Offsets count halfwords; a 16-bit branch at 0x100 with literal 3 lands at 0x100 + 2
            // + 6 = 0x108.
            if (getPCIncrement() == 2) {
                // MIPS16 code
                // Branch target is added to the address of the branch + 2
                newPC = m_InstrPC + 2 + (GetLiteral() << 1);
            } else {
                // MIPS32 code
                // Branch target is added to the address of the branch + 4
                newPC = m_InstrPC + 4 + (GetLiteral() << 1);
            }
            // Bit 0 is cleared so the target stays halfword aligned.
            m_processor.setPC(newPC & (~1L));
            setCompleted(true);
        }
        IncState();
    }

    @Override
    protected boolean LoadAluOrMDU()
    {
        return true;
    }

    @Override
    protected boolean CheckCondition()
    {
        return true;
    }
}
