/*
 * Simulates the 32-bit-encoded right shift by a literal. FetchInit stores the decoded rt, rd and
 * sa fields unchanged, without the translation SRL16 applies. The unsigned ALU loader then takes
 * rt and the shift, and Compute runs the ALU shift and writes rd.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.Alu;

public class SRL32 extends InstructionTypeR {

    public SRL32(SimulatorDataStore.InstDesc idesc) {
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

        // The raw field values go straight to the index setters, unlike SRL16, where XlatM0_16
        // remaps them first.
        SetSrcRTIdx(rt);
        SetDestRDIdx(rd);
        SetShift(sa);
    }

    @Override
    protected boolean LoadAluOrMDU() {
        // Loads with the unsigned routine, like SRL and SRL16, which use LoadAlu_RT_SA_Unsigned.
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
