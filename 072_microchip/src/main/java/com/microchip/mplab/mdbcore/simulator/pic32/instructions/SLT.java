/*
 * Implements signed set-on-less-than between two registers: FetchInit decodes rs, rt and rd, the
 * inherited load step fills the ALU, and Compute stores the ALU's SetLT result into rd and records
 * a trace entry.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.Alu;

public class SLT extends InstructionTypeR
{

	public SLT(SimulatorDataStore.InstDesc inst) {
		super(inst);
		decodeType = DecodeType.Register3;
		loadType = LoadType.aluSigned_2Reg_RS_RT;
	}

    @Override
    protected void FetchInit(long instWord) {
    	
		FetchInit_RS_RT_RD_Rxy24();
    }

    @Override
    protected void Compute() {
        Alu alu = m_processor.getAlu();
        // SetLT leaves its comparison in the ALU, and GetValue reads it back for both the register
        // write and the trace.
        alu.SetLT();
        m_processor.writeCoreReg(m_destRDIdx, alu.GetValue());  // write the value to the register file
        setTraceData(m_destRDIdx | 0xFFFF0000L, alu.GetValue());
    }

    @Override
    public void execute(long instWord1, long instWord2) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
 
}
