/*
 * Simulates register subtraction with no overflow branch. Compute always writes the ALU result to
 * rd and records it in the trace, whereas SUB raises an exception instead when its ALU call
 * returns false.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.Alu;

public class SUBU extends InstructionTypeR {

    public SUBU(SimulatorDataStore.InstDesc idesc) {
        super(idesc);
        decodeType = DecodeType.Register3;
    }

    @Override
    protected void FetchInit(long instWord) {
        FetchInit_RS_RT_RD_Rxyz();
    }

    @Override
    protected void Compute() {
        Alu alu = m_processor.getAlu();
        // RD = RS - RT
        alu.SubNoOV();    // Cannot generate exception
        // destination = ALU RESULT
        m_processor.writeCoreReg(m_destRDIdx, alu.GetValue());
        setTraceData(m_destRDIdx | 0xffff0000L, alu.GetValue());
    }
}
