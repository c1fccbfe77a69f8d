/*
 * Adds a sign-extended 4-bit immediate to a register in place: FetchInit uses rd as both source
 * and destination. Compute has the ALU add without an overflow check and traces the inputs before
 * the sum.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.Alu;

public class ADDIUS5 extends InstructionTypeI
{


    public ADDIUS5(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
        this.SetWriteResultToReg(true);
        this.decodeType = DecodeType.bit16_LiteralSE32;
    }

    @Override
    protected void FetchInit(long instWord)
    {
        long rd = this.getOperand(InstrutionField.rd);
        long immediate = this.getOperand(InstrutionField.immediate);
        immediate = DEcoded_Micromips(immediate);
        this.SetbitLiteral(immediate);
        SetDestRDIdx(rd);
        SetSrcRSIdx(rd);
    }

    // custom  MICROMIP decode: sign-extend the 4-bit immediate
    long DEcoded_Micromips(long immediate)
    {
        // Values 8 to 15 get every upper bit set, so 0x9 becomes -7 and 0xF becomes -1. Values 0
        // to 7 are kept as they are.
        if (immediate > 0x7) {
            immediate = 0xFFFFFFFFFFFFFFF0L | immediate;
        }
        return immediate;
    }

    @Override
    protected void Compute()
    {
        Alu alu = m_processor.getAlu();
        setTraceData(0xFFFF0000L | GetSrcRSIdx(),alu.getAlu(), 0xFFFE0000L, alu.getOp2());
        alu.AddNoOV();
        m_processor.writeCoreReg(m_destRDIdx, alu.GetValue());
        this.setTraceData(0xFFFF0000L | m_destRDIdx, alu.GetValue());
    }
}
