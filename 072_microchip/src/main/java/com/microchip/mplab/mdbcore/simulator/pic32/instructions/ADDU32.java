/*
 * Simulates a three-register add: FetchInit decodes the rs, rt and rd fields into source and
 * destination indices, then Compute runs the ALU add on its loaded operands, writes the result to
 * core register rd and records trace data.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.Alu;

public class ADDU32 extends InstructionTypeR {

    public ADDU32(SimulatorDataStore.InstDesc instDesc) {
        super(instDesc);
        this.decodeType=DecodeType.Register3;
    }

    @Override
    protected void FetchInit(long instWord) {
        long rs = getOperand(InstrutionField.rs);
        long rt = getOperand(InstrutionField.rt);
        long rd = getOperand(InstrutionField.rd);

        SetDestRDIdx(rd);
        SetSrcRTIdx(rt);
        SetSrcRSIdx(rs);
    }

    protected void Compute() {
        Alu alu = m_processor.getAlu();
        // Sources are traced before AddNoOV runs, so the trace keeps the operand values as they
        // were before the add.
        setTraceData((0xFFFF0000L|GetSrcRSIdx()), alu.getAlu(),
                     (0xFFFF0000L|GetSrcRTIdx()), alu.getOp2());
        alu.AddNoOV();
        m_processor.writeCoreReg(m_destRDIdx, alu.GetValue());
        setTraceData(0xFFFF0000L|m_destRDIdx, alu.GetValue());
    }
}
