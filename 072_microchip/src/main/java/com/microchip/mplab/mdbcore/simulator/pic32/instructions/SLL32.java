/*
 * Handles the full-width shift-left encoding: FetchInit stores the rt, rd and sa fields exactly as
 * read, LoadAluOrMDU loads rt and the shift as signed operands, and Compute shifts in the ALU,
 * writes rd and traces the value.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.Alu;

public class SLL32 extends InstructionTypeR
{
	public SLL32 (SimulatorDataStore.InstDesc inst) {
		super(inst);
		decodeType = DecodeType.Shift32;
		loadType = LoadType.aluUnsigned_RegAndLit;
		operandMask = 0x1FFFFF;
	}


    @Override
    protected void FetchInit(long instWord){
        long rt     = getOperand( InstrutionField.rt );
        long rd     = getOperand( InstrutionField.rd );
        long sa     = getOperand( InstrutionField.sa );
        // Unlike SLL16 there is no translation step, so the field values are used directly as
        // register indices and as the shift amount.
        SetSrcRTIdx(rt);
        SetDestRDIdx(rd);
        SetShift(sa);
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
        setTraceData(m_destRDIdx | 0xFFFF0000L, alu.GetValue());
    }

    @Override
    public void execute(long instWord1, long instWord2) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
