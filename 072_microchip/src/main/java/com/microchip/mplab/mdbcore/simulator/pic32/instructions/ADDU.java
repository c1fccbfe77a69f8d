/*
 * Simulates a three-register add without overflow detection. The shared rs/rt/rd helper decodes
 * the operands, and the ALU holds both source values by the time Compute runs.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.Alu;

public class ADDU extends InstructionTypeR
{

    public ADDU(SimulatorDataStore.InstDesc id)
    {
        super(id);
        decodeType = DecodeType.Register3;
    }

    @Override
    protected void FetchInit(long instWord)
    {
        FetchInit_RS_RT_RD_Rxyz();
    }
    
    @Override
    protected void Compute()
    {
        Alu alu=m_processor.getAlu();
        
        // The trace is taken before AddNoOV, so it records the ALU's two operands rather than the
        // sum.
        setTraceData(0xffff0000L|GetSrcRSIdx(),alu.getAlu(),0xffff0000L|GetSrcRTIdx(),alu.getOp2());  
        alu.AddNoOV();
        m_processor.writeCoreReg(m_destRDIdx, alu.GetValue());
        setTraceData(0xffff0000L|m_destRDIdx, alu.GetValue());
    }

}
