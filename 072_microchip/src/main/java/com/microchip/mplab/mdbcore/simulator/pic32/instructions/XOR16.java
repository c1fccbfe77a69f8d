/*
 * Simulates the 16-bit two-register XOR, where ry is both a source and the destination.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.Alu;

/**
 * xor rx,ry
 *
 * ry<- rx xor ry
 *
 * Op1: Reg(rx)
 * Op2: Reg(ry)
 *
 */
public class XOR16 extends InstructionTypeR {
    public XOR16(SimulatorDataStore.InstDesc instDesc){
        super(instDesc);
    }

    @Override
    protected void FetchInit(long instWord){
        long rs = getOperand(InstrutionField.rs);
        long rt = getOperand(InstrutionField.rt);

        // Both 16-bit register fields go through XlatM0_16 before they are used as core register
        // indexes.
        rs = XlatM0_16(rs);
        rt = XlatM0_16(rt);

        // Setting the destination to the translated rt means ry's old value is overwritten by the
        // result.
        SetDestRDIdx(rt);       // Result to Ry
        SetSrcRTIdx(rt);
        SetSrcRSIdx(rs);
    }

    @Override
    protected void Compute() {
        Alu alu = m_processor.getAlu();
        alu.Xor();
        m_processor.writeCoreReg(m_destRDIdx,alu.GetValue());
        setTraceData(m_destRDIdx | 0xffff0000L,alu.GetValue());
    }
}
