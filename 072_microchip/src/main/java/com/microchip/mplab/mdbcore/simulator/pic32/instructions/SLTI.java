/*
 * Compares rs against the immediate with SetLT and writes the result to rt, because the immediate
 * form has no rd field.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.Alu;

public class SLTI extends InstructionTypeI
{

	/****************************************************************
	 * 		Set Less Than Immediate
	 *	SLTI	rt	rs	immediate						*
	 ****************************************************************/
    public SLTI (SimulatorDataStore.InstDesc inst) {
		super(inst);
    }


    @Override
    protected void FetchInit(long instWord) {
        FetchInit_RS_RT_Immediate_Rx24();
    }

    @Override
    protected boolean LoadAluOrMDU(){
        // Loads rs and the immediate into the ALU through the signed loader, which SLTIU replaces
        // with the unsigned one.
        m_processor.LoadAlu_RS_SA_Signed(this);
        return true;
    }

    @Override
    protected void Compute() {
        Alu alu = m_processor.getAlu();
        alu.SetLT();
        // rt is the destination here, so m_srcRTIdx is written even though its name says source.
        m_processor.writeCoreReg(m_srcRTIdx, alu.GetValue());  // write the value to the register file
        setTraceData(m_srcRTIdx | 0xFFFF0000L, alu.GetValue());
    }

}
