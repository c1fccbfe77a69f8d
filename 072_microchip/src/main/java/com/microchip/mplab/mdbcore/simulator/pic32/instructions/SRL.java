/*
 * Simulates a right shift of register rt by a literal amount into rd. FetchInit decodes rt, rd and
 * sa through a shared helper. LoadAluOrMDU hands this instruction to the processor's unsigned
 * register-and-literal ALU loader. Compute then runs the ALU shift and writes and traces the
 * result, using the rd index set during decode.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.Alu;

public class SRL extends InstructionTypeR {

    public SRL(SimulatorDataStore.InstDesc idesc) {
        super(idesc);
        decodeType = DecodeType.Shift32;
        loadType = LoadType.aluUnsigned_RegAndLit;
        operandMask = 0x1fffff;
    }

    @Override
    protected void FetchInit(long instWord) {
        FetchInit_RT_RD_SA_Ryx();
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
