/*
 * Simulates XOR with a 16-bit immediate. The bit16_LiteralZE32 decode type governs how the base
 * class decodes the word, and Compute XORs the ALU operands and writes the result to the
 * destination register.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.Alu;

public class XORI extends InstructionTypeI {
    public XORI(SimulatorDataStore.InstDesc instDesc){
        super(instDesc);
        decodeType = DecodeType.bit16_LiteralZE32;
    }
   
    @Override
    protected void Compute() {
        Alu alu = m_processor.getAlu();
        alu.Xor();
        m_processor.writeCoreReg(m_destRDIdx,alu.GetValue());
        setTraceData(m_destRDIdx | 0xffff0000L,alu.GetValue());
    }
}
