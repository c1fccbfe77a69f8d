/*
 * Simulates a rotate-right by an immediate amount. The constructor sets the decoding, an unsigned
 * register-and-literal ALU load and an operand mask. FetchInit extracts rt, rd and sa,
 * LoadAluOrMDU feeds rt and sa into the ALU, and Compute rotates and writes the ALU value to rd.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.Alu;

public class ROTR extends InstructionTypeR {

    public ROTR(SimulatorDataStore.InstDesc instDesc) {
        super(instDesc);
        decodeType = DecodeType.Shift32;
        loadType = LoadType.aluUnsigned_RegAndLit;
        // Restricts the operand bits that the shared decoding looks at.
        operandMask = 0x001FFFFF;
    }

    @Override
    protected void FetchInit(long instWord) {
        FetchInit_RT_RD_SA_Ryx();
    }
    
    @Override
    protected boolean LoadAluOrMDU() {
        // This must run before Compute, because RotR works on whatever operands the ALU currently
        // holds.
        m_processor.LoadAlu_RT_SA_Unsigned(this);
       return true;
    }

    @Override
    protected void Compute() {
        Alu alu = m_processor.getAlu();
        alu.RotR();
        m_processor.writeCoreReg(m_destRDIdx, alu.GetValue());
        // The destination index is tagged with 0xFFFF0000 in the upper bits of the trace key, so
        // register 5 is recorded as 0xFFFF0005.
        setTraceData(m_destRDIdx | 0xFFFF0000L, alu.GetValue());
    }

    @Override
    public void execute(long instWord1, long instWord2) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
