/*
 * Simulates a right shift of rt where the shift amount comes from register rs instead of a
 * literal. FetchInit decodes rs, rt and rd. The class does not override LoadAluOrMDU, so loading
 * the ALU is left to the inherited method, and Compute runs the shift and writes rd.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.Alu;

public class SRLV extends InstructionTypeR {

    public SRLV(SimulatorDataStore.InstDesc idesc) {
        super(idesc);
        decodeType = DecodeType.Shift32_logicalVariable;
        loadType = LoadType.aluUnsigned_2Reg_RT_RS;
    }

    @Override
    protected void FetchInit(long instWord) {
        FetchInit_RS_RT_RD_Rxyy();
    }

    @Override
    protected void Compute() {
        Alu alu = m_processor.getAlu();
        // RD = RT >>> RS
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
