package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * Unconditional branch in the 16-bit instruction group. It loads no operands and its condition
 * always holds.
 */
public class B extends InstructionTypeJ16
{
    /**
     * Opcode key built from the bit-pattern fields below. The decoder uses it to pick this class.
     */
    public static long getOP()
    {
        return MIPS16_OperationCode.getITypeOP("01100", "011", "01");
    }

    public B(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
    }

    @Override
    protected void FetchInit(long instWord)
    {
        long lit16 = getOperand(InstrutionField.offset);
        // Literal width depends on encoding size. A 2-byte instruction takes 7 bits with microMIPS
        // support, otherwise 11; any other size takes 16.
        if (getPCIncrement() == 2) {
            if (m_processor.micromips_supported()) {
                Set7bitLiteralSE(lit16);
            }
            else {
                Set11bitLiteralSE(lit16);
            }
        }
        else {
            Set16bitLiteralSE(lit16);
        }
    }

    @Override
    protected boolean LoadAluOrMDU()
    {
        // No ALU input is needed, since the condition does not test a register.
        return true;
    }

    @Override
    protected boolean CheckCondition()
    {
        // Always true, so the branch is always taken.
        return true;
    }

}
