/*
 * Simulates adding an immediate to core register 29 and writing the sum to a destination register.
 * FetchInit decodes the operands once into the destination index and the literal. It picks the
 * register and the immediate layout by whether the processor supports microMIPS. Compute then
 * reads register 29, adds the literal and records the source and the result for tracing. getOP
 * supplies the MIPS16 opcode pattern for this instruction.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class ADDIUSP extends InstructionTypeI
{
    static public long getOP()
    {
        return MIPS16_OperationCode.getITypeOP("00000", "011", "10000001");
    }

    public ADDIUSP(SimulatorDataStore.InstDesc id)
    {
        super(id);
        SetWriteResultToReg(true);

    }

    @Override
    protected void FetchInit(long instWord)
    {
        long imm =  getOperand(InstrutionField.immediate);

        if(m_processor.micromips_supported() == false)
        {

            long rx = getOperand(InstrutionField.rx);

            SetDestRDIdx(Xlat(rx));
        }
        else
        {
            // In microMIPS mode the 9-bit field is remapped, so raw 300 (0x12C) becomes 0x12C |
            // ...FF00 = -212, and the destination is fixed to register 29 rather than taken from a
            // field.
            imm = DEcoded_Micromips(imm);
            SetDestRDIdx(29);
        }

        // Two-byte encodings scale the value by 4, so -212 becomes -848; four-byte encodings
        // sign-extend the 16-bit field without scaling.
        if(getPCIncrement() == 2)
            SetbitLiteral(imm << 2);
        else
            Set16bitLiteralSE(imm);
    }

    // ----------------------------------------------------------------------------
    // DEcoded_Micromips :
    //   0   -> 256
    //   1   -> 257
    //   510 -> -258
    //   511 -> -257
    //   other values from 256 up are sign-extended from 9 bits
    // ----------------------------------------------------------------------------
    long DEcoded_Micromips(long imm)
    {

        if (imm == 0) imm = 256;
        else if (imm == 1) imm = 257;
        else if (imm == 510) imm = -258; // 510 = 1 111111110
        else if (imm == 511) imm = -257; //511  = 1 111111111

        // Raw fields from 256 to 509 reach this branch; 256 becomes 0xffffffffffffff00.
        else if (imm >= 256)
        {
            imm = 0xffffffffffffff00L | imm;
        }
        return imm;

    }

    @Override
    protected boolean LoadAluOrMDU()
    {
        return true;
    }

    @Override
    protected void Compute()
    {
        long rd;

        long rs = m_processor.readCoreReg(29); 
        
        rd = rs + m_ulLiteral;
        
        // The sum uses long arithmetic with no overflow check; the first trace record holds
        // register 29 and the literal, and the second holds the written result.
        m_processor.writeCoreReg(m_destRDIdx, rd);
        setTraceData(0xffff0000L|29, rs, 0xfffe0000L,m_ulLiteral);
        setTraceData(0xffff0000L|m_destRDIdx, rd);      
        
    }  
    
}
