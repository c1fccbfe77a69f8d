/*
 * Adds a small decoded immediate to one register and writes the sum to another. Both register
 * fields pass through XlatM0_16 and the immediate through DEcoded_Micromips. Compute then has the
 * ALU add without an overflow check.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.Alu;

public class ADDIUR2 extends InstructionTypeI
{


    public ADDIUR2(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
        this.SetWriteResultToReg(true);
        this.decodeType = DecodeType.bit16_LiteralSE32;
    }

    @Override
    protected void FetchInit(long instWord)
    {
        long rs = this.getOperand(InstrutionField.rs);
        long rd = this.getOperand(InstrutionField.rd);
        long immediate = this.getOperand(InstrutionField.immediate);
        rs = this.XlatM0_16(rs);
        rd = this.XlatM0_16(rd);
        immediate = DEcoded_Micromips(immediate);
        this.SetbitLiteral(immediate);
        SetDestRDIdx(rd);
        SetSrcRSIdx(rs);
    }

    // custom  MICROMIP decode
    long DEcoded_Micromips(long immediate)
    {
        // Field 0 decodes to 1 and field 7 to -1. Any other value is multiplied by four, so 3
        // gives 12 and 6 gives 24.
        if (immediate == 0) {
            immediate = 1;
        } else if (immediate == 0x7) {
            immediate = -1;
        } else {
            immediate = immediate << 2;
        }

        return immediate;
    }

    @Override
    protected void Compute()
    {
        Alu alu = m_processor.getAlu();
        // The ALU operands are traced before AddNoOV, so the inputs are recorded along with the
        // sum.
        setTraceData(0xFFFF0000L | GetSrcRSIdx(),alu.getAlu(), 0xFFFE0000L, alu.getOp2());
        alu.AddNoOV();
        m_processor.writeCoreReg(m_destRDIdx, alu.GetValue());
        this.setTraceData(0xFFFF0000L | m_destRDIdx, alu.GetValue());
    }
}
