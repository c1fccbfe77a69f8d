/*
 * Unsigned counterpart of SLT: it has the same three-register decode but an unsigned load type and
 * the ALU's SetLTU comparison, and the result goes to rd and to the trace.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.Alu;

public class SLTU extends InstructionTypeR
{

	public SLTU(SimulatorDataStore.InstDesc inst) {
		super(inst);
		decodeType = DecodeType.Register3;
		loadType = LoadType.aluUnsigned_2Reg_RS_RT;
	}

    @Override
    protected void FetchInit(long instWord) {
		FetchInit_RS_RT_RD_Rxy24();
    }

    @Override
    protected void Compute() {
        // This class does not override LoadAluOrMDU, so the ALU inputs come from the inherited
        // one.
        Alu alu = m_processor.getAlu();
        alu.SetLTU();
        m_processor.writeCoreReg(m_destRDIdx, alu.GetValue());  // write the value to the register file
        setTraceData(m_destRDIdx | 0xFFFF0000L, alu.GetValue());
        
    }

    @Override
    public void execute(long instWord1, long instWord2) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
 
}
