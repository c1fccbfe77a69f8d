/*
 * Simulates the 16-bit three-register add. FetchInit turns each compact register field into a core
 * register number. Compute adds the ALU operands without overflow detection, writes the
 * destination register and traces the inputs and the result.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.Alu;

public class ADDU16 extends InstructionTypeR
{

    public ADDU16(SimulatorDataStore.InstDesc id)
    {
        super(id);
        decodeType = DecodeType.Register3;
    }

    @Override
    protected void FetchInit(long instWord)
    {
        // 16-bit register fields are translated to core register numbers

        long rs = getOperand(InstrutionField.rs); // the rs value
        long rt = getOperand(InstrutionField.rt);
        long rd = getOperand(InstrutionField.rd);

        // All three fields go through the same XlatM0_16 mapping, so rs, rt and rd share one
        // compact-to-core register table.
        rs = XlatM0_16(rs);
        rt = XlatM0_16(rt);
        rd = XlatM0_16(rd);

        SetDestRDIdx(rd);

        SetSrcRTIdx(rt);
        SetSrcRSIdx(rs);

    }

    @Override
    protected void Compute()
    {
        Alu alu = m_processor.getAlu();

        // Operands are traced before AddNoOV replaces the ALU value with the sum.
        setTraceData(0xffff0000L | GetSrcRSIdx(), alu.getAlu(), 0xffff0000L | GetSrcRTIdx(), alu.getOp2());
        alu.AddNoOV();
        m_processor.writeCoreReg(m_destRDIdx, alu.GetValue());
        setTraceData(0xffff0000L | m_destRDIdx, alu.GetValue());
    }

}
