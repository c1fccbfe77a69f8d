/*
 * Arithmetic shift right by a register-held amount: FetchInit_RS_RT_RD_Rxyy decodes rs, rt and rd,
 * the inherited load step fills the ALU, and Compute applies SrA and writes rd with a trace entry.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.Alu;

public class SRAV extends InstructionTypeR
{
	public SRAV(SimulatorDataStore.InstDesc inst) {
		super(inst);
		// Shares SLLV's decode type, load type and FetchInit; only the ALU call in Compute
		// differs.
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
        alu.SrA();
        m_processor.writeCoreReg(m_destRDIdx, alu.GetValue());  // write the value to the register file
        setTraceData(m_destRDIdx | 0xFFFF0000L, alu.GetValue());
    }

    @Override
    public void execute(long instWord1, long instWord2) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
