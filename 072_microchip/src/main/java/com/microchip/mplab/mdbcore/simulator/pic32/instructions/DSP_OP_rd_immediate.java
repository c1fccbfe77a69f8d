package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * Base class for DSP instructions that take a destination register rd and an immediate. A subclass
 * must set bitsofimmediatefield to 8 or 10 before FetchInit runs.
 */
public abstract class DSP_OP_rd_immediate extends InstructionMIPS32
{    
    int bitsofimmediatefield;

    public DSP_OP_rd_immediate(SimulatorDataStore.InstDesc instDesc)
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
        long immediate = getOperand(InstrutionField.immediate);
        // An 8-bit field goes through SetbitLiteral; a 10-bit field is sign-extended by
        // Set10bitLiteralSE. Any other width hits the assert.
        if (bitsofimmediatefield == 8)
           SetbitLiteral(immediate);
        else if (bitsofimmediatefield == 10)
            Set10bitLiteralSE(immediate);
        else
            assert(false);
        SetDestRDIdx(rd);
    }

    @Override
    protected void Compute()
    {
        // The value passed as the register operand is read from rd, the destination register,
        // before rd is overwritten with the result.
        int rtValue = (int) m_processor.readCoreReg(m_destRDIdx);
       int rdvalue =  Compute(rtValue, (int)m_ulLiteral);
       m_processor.writeCoreReg(m_destRDIdx, rdvalue);
    }

    /**
     * Each instruction needs to override this function with the specific
     * operation it requires. In it there should be appropriate access to the
     * m_processor object to read or write registers
     * 
     * @param rt
     * @param immediate
     */
    protected abstract int Compute(int rt, int immediate);

}
