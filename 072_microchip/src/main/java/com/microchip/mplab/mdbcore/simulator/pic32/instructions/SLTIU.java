/*
 * Unsigned set-less-than-immediate: FetchInit picks the operand layout from the ISA mode,
 * LoadAluOrMDU loads rs and the immediate unsigned, and Compute writes SetLTU's result to the rt
 * register and traces it.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.Alu;
import com.microchip.mplab.mdbcore.simulator.pic32.PIC32Processor;

public class SLTIU extends InstructionTypeI
{

	/****************************************************************
	 * 		Set Less Than Immediate Unsigned
	 *	SLTIU	rt	rs	immediate						*
	 * 
	 ****************************************************************/
    public SLTIU (SimulatorDataStore.InstDesc inst) {
		super(inst);
    }


    @Override
    protected void FetchInit(long instWord) {
        long rt;
        long rs;
        long immediate;
        // The standard field layout is used in MIPS32 mode or whenever micromips_supported() is
        // true; every other case takes the rx form.
        if( (m_processor.getISAMode() == PIC32Processor.ISAMode.MIPS32) || m_processor.micromips_supported() ) {
            rt = getOperand( InstrutionField.rt );
            rs = getOperand( InstrutionField.rs );
            immediate = getOperand( InstrutionField.immediate );
        } else {
            long rx = getOperand( InstrutionField.rx );
            immediate = getOperand( InstrutionField.immediate );
            // In the rx form, rs comes from Xlat(rx) and the destination is fixed at register 24,
            // so the result always lands there.
            rs = Xlat(rx);
            rt = 24;
        }
        SetSrcRTIdx(rt);
        SetSrcRSIdx(rs);
        // Both layouts store the immediate through Set16bitLiteralSE_AsUnsigned.
        Set16bitLiteralSE_AsUnsigned(immediate);
    }

    @Override
    protected boolean LoadAluOrMDU(){
        m_processor.LoadAlu_RS_SA_Unsigned(this);
        return true;
    }

    @Override
    protected void Compute() {
        Alu alu = m_processor.getAlu();
        alu.SetLTU();
        m_processor.writeCoreReg(m_srcRTIdx, alu.GetValue());  // write the value to the register file
        setTraceData(m_srcRTIdx | 0xFFFF0000L, alu.GetValue());
    }

}
