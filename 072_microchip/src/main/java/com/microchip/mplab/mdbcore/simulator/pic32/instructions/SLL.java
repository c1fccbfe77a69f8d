/*
 * Simulates a shift left by a literal amount: FetchInit records the rt, rd and shift fields,
 * LoadAluOrMDU loads the ALU with rt and the shift as signed operands, and Compute runs the ALU
 * shift, writes rd and logs a trace entry.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.Alu;

public class SLL extends InstructionTypeR
{
	public SLL (SimulatorDataStore.InstDesc inst) {
		super(inst);
		decodeType = DecodeType.Shift32;
		loadType = LoadType.aluUnsigned_RegAndLit;
		// Keeps only the low 21 bits of the operand.
		operandMask = 0x1FFFFF;
	}


    @Override
    protected void FetchInit(long instWord) {
        FetchInit_RT_RD_SA_Ryx();
    }

    @Override
    protected boolean LoadAluOrMDU(){
        m_processor.LoadAlu_RT_SA_Signed(this);
        return true;
    }

    @Override
    protected void Compute() {
        Alu alu = m_processor.getAlu();
        alu.Sll();
        m_processor.writeCoreReg(m_destRDIdx, alu.GetValue());  // write the value to the register file
        // The trace key tags the register index with 0xFFFF0000, so rd=5 is logged as 0xFFFF0005.
        setTraceData(m_destRDIdx | 0xFFFF0000L, alu.GetValue());
    }

    @Override
    public void execute(long instWord1, long instWord2) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
