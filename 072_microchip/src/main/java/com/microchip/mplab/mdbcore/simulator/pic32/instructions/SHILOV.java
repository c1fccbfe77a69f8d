/*
 * Simulates the variable form of SHILO. It keeps SHILO's Compute, which shifts the selected
 * accumulator left for negative amounts and right for others, and only changes where the shift
 * amount comes from.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class SHILOV extends SHILO {
    
    public SHILOV(SimulatorDataStore.InstDesc instDesc){
        super(instDesc);
        SetWriteResultToReg(true);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }    
        
    protected boolean LoadAluOrMDU(){
	return true;
    }
    
    /**
     * The shift amount is read from core register rs during decoding and passed through the same
     * 6-bit setter SHILO uses for its immediate, so Compute sees it in m_ulLiteral exactly as in
     * SHILO.
     */
    protected void FetchInit(long instWord){
	int ac = getOperand(InstrutionField.ac);
        long rs = getOperand(InstrutionField.rs);  
        
        long shift = m_processor.readCoreReg(rs); //shift is in rs 
        
        Set6bitLiteralSE(shift);
        SetDestACIdx(ac);
        
    }//fetchInit  
    
}
