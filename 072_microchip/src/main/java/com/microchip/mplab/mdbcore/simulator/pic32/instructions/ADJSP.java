/*
 * Adjusts core register 29, which the code marks as the stack pointer, by a signed immediate that
 * FetchInit decodes once. Compute adds the literal and writes the sum back to the same register.
 * getOP gives the MIPS16 opcode pattern.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class ADJSP extends InstructionTypeI
{

    static public long getOP()
    {
        return MIPS16_OperationCode.getITypeOP("01100", "011", "01");
    }

    public ADJSP(SimulatorDataStore.InstDesc id)
    {
        super(id);
        SetWriteResultToReg(true);

    }

    @Override
    protected void FetchInit(long instWord)
    {

        long imm =  getOperand(InstrutionField.immediate);

        // Two-byte encodings scale the field by 8 before an 11-bit sign extension, so raw 4 gives
        // 32; wider encodings sign-extend the field without scaling.
        if(getPCIncrement() == 2)
            Set11bitLiteralSE(imm << 3);
        else
            Set16bitLiteralSE(imm);
    }

    @Override
    protected void Compute()
    {
       
        long rd;
        long rs = m_processor.readCoreReg(29); 
        
        rd = rs + GetLiteral();
        
        m_processor.writeCoreReg(29, rd); // stack pointer
        setTraceData(0xffff0000L|29,rd); 
        
    }

}
