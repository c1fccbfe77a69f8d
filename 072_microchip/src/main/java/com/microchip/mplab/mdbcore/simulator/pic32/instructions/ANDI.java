/*
 * Simulates AND with an immediate. The constructor selects zero-extended 16-bit literal decoding.
 * Compute ANDs the ALU operands, writes rd and traces the source register, the literal and the
 * result.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.Alu;

public class ANDI extends InstructionTypeI
{

    public ANDI(SimulatorDataStore.InstDesc id)
    {
        super(id);
        decodeType = DecodeType.bit16_LiteralZE32;
    }

    @Override
    protected void Compute()
    {
        Alu alu=m_processor.getAlu();
        // Tracing before And captures the source register value and the literal, not the result.
        setTraceData(0xffff0000L|GetSrcRSIdx(),alu.getAlu(),0xfffe0000L,alu.getOp2());   
        m_processor.getAlu().And();
        m_processor.writeCoreReg(m_destRDIdx, alu.GetValue());
        setTraceData(0xffff0000L|m_destRDIdx, alu.GetValue());
    }

}
