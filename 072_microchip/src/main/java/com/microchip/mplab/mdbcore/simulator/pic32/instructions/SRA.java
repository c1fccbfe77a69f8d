/*
 * Arithmetic shift right by a literal: FetchInit decodes rt, rd and the shift field, LoadAluOrMDU
 * loads rt and the shift through the unsigned loader, and Compute runs SrA, writes rd and traces
 * the value.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.Alu;

public class SRA extends InstructionTypeR
{
	public SRA(SimulatorDataStore.InstDesc inst) {
		super(inst);
		decodeType = DecodeType.Shift32;
		loadType = LoadType.aluUnsigned_RegAndLit;
		operandMask = 0x1FFFFF;
	}

    @Override
    protected void FetchInit(long instWord) {
        FetchInit_RT_RD_SA_Ryx();
    }

    @Override
    protected boolean LoadAluOrMDU(){
        // Unlike SLL, rt and the shift are loaded through the unsigned loader before SrA runs.
        m_processor.LoadAlu_RT_SA_Unsigned(this);
        return true;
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
