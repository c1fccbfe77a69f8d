/*
 * Decodes a compact shift-left form: rt and rd are mapped through XlatM0_16 and sa through
 * MM_Decode_sa before they are stored, then the ALU shifts rt by that amount and the result goes
 * to rd with a trace entry.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.Alu;

public class SLL16 extends InstructionTypeR
{
	public SLL16 (SimulatorDataStore.InstDesc inst) {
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
        // The translation has to come before SetSrcRTIdx and SetDestRDIdx, since those store
        // whatever index they are given.
        rt = XlatM0_16(rt);
        rd = XlatM0_16(rd);
        // The shift field is decoded the same way, so SetShift receives the decoded amount and not
        // the raw field.
        sa = MM_Decode_sa(sa);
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
