/*
 * Simulates the compact form of the right shift by a literal. FetchInit reads the rt, rd and sa
 * fields, turns them into core register indices and a shift amount, and stores them. It must run
 * before LoadAluOrMDU and Compute, which read those indices.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.Alu;

public class SRL16 extends InstructionTypeR {

    public SRL16(SimulatorDataStore.InstDesc idesc) {
        super(idesc);
        decodeType = DecodeType.Shift32;
        loadType = LoadType.aluUnsigned_RegAndLit;
        operandMask = 0x1fffff;
    }

    @Override
    protected void FetchInit(long instWord) {

        long rt = getOperand(InstrutionField.rt);
        long rd = getOperand(InstrutionField.rd);
        long sa = getOperand(InstrutionField.sa);

        // The compact encoding uses shortened register fields, so XlatM0_16 maps them to full core
        // register numbers before they are stored as indices.
        rt = XlatM0_16(rt);
        rd = XlatM0_16(rd);
        // The shift field goes through its own decoder instead of being stored raw as SRL32 does.
        sa = MM_Decode_sa(sa);
        SetSrcRTIdx(rt);
        // This is the destination index that Compute later writes the ALU result to.
        SetDestRDIdx(rd);
        SetShift(sa);
    }

    @Override
    protected boolean LoadAluOrMDU() {
        m_processor.LoadAlu_RT_SA_Unsigned(this);
        return true;
    }

    @Override
    protected void Compute() {
        Alu alu = m_processor.getAlu();
        // RD = RT >>> SA
        alu.Srl();
        // destination = ALU RESULT
        m_processor.writeCoreReg(m_destRDIdx, alu.GetValue());
        setTraceData(m_destRDIdx | 0xffff0000L, alu.GetValue());
    }

    @Override
    public void execute(long instWord1, long instWord2) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
