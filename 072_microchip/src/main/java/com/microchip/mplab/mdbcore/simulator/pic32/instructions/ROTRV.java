/*
 * Simulates a rotate-right whose amount comes from register rs, not from an immediate. Operand
 * loading comes from the two-register rt/rs load type, and Compute then rotates in the ALU and
 * writes the result to rd.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.Alu;

public class ROTRV extends InstructionTypeR {

    public ROTRV(SimulatorDataStore.InstDesc instDesc) {
        super(instDesc);
        decodeType = DecodeType.Shift32_logicalVariable;
        // With no FetchInit or LoadAluOrMDU override, this load type alone decides which two
        // registers reach the ALU.
        loadType = LoadType.aluUnsigned_2Reg_RT_RS;
    }
    
    @Override
    protected void Compute() {
         Alu alu = m_processor.getAlu();
        alu.RotR();
        m_processor.writeCoreReg(m_destRDIdx, alu.GetValue());
        // Writes the same 0xFFFF0000-tagged trace entry as ROTR, so both forms appear alike in
        // trace output.
        setTraceData(m_destRDIdx | 0xFFFF0000L, alu.GetValue());
    }

    @Override
    public void execute(long instWord1, long instWord2) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
