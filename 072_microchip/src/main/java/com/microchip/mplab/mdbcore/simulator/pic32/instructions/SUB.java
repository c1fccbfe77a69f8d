/*
 * Simulates a register subtraction that can trap. Compute asks the ALU to subtract and uses the
 * boolean it returns to choose between writing rd and raising an exception.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.Alu;

public class SUB extends InstructionTypeR {

    public SUB(SimulatorDataStore.InstDesc idesc) {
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
        boolean aluOp = alu.Sub();

        // A false result from Sub leaves rd unchanged and records no trace; only the exception is
        // set.
        if (aluOp) {
            // destination = ALU RESULT
            m_processor.writeCoreReg(m_destRDIdx, alu.GetValue());
            setTraceData(m_destRDIdx | 0xffff0000L, alu.GetValue());
        } else {
            // overflow trap
            m_processor.SetException(128);
        }
    }
}
