/*
 * Simulates a three-register XOR. FetchInit sets the rs, rt and rd indexes through
 * FetchInit_RS_RT_RD_Rxyx, and Compute XORs the ALU operands and writes the result to rd.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.Alu;

public class XOR extends InstructionTypeR {
    public XOR(SimulatorDataStore.InstDesc instDesc){
        super(instDesc);
    }
   
    @Override
    protected void FetchInit(long instWord){
        FetchInit_RS_RT_RD_Rxyx();
    }

    @Override
    protected void Compute() {
        Alu alu = m_processor.getAlu();
        alu.Xor();
        m_processor.writeCoreReg(m_destRDIdx,alu.GetValue());
        setTraceData(m_destRDIdx | 0xffff0000L,alu.GetValue());
    }
}
