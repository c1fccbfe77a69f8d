package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

/**
 * SHILO shifts the 64-bit HI/LO accumulator by a sign-extended 6-bit
 * immediate: negative values shift left, positive values shift right.
 * 
 */
public class SHILO extends InstructionMIPS32 {
    
    public SHILO(SimulatorDataStore.InstDesc instDesc){
        super(instDesc);
        SetWriteResultToReg(true);
        instType = Opcode.InstructionType.DSP;         
        instructionCyclesNeeded = 1;
    }    
    
    protected boolean LoadAluOrMDU(){
	return true;
    }
    
    protected void FetchInit(long instWord){
    	int ac = getOperand(InstrutionField.ac);
        long shift = getOperand(InstrutionField.shift);
        // The 6-bit shift is sign-extended: 0x3F gives -1 (shift left by 1) and 0x20 gives -32
        // (shift left by 32).
        Set6bitLiteralSE(shift);
        SetDestACIdx(ac);
    }//fetchInit  
    
    /**
     * 
     *  Implements:
     * 
     *  if ULONGLONG(shift)<0
     *      return ULONGLONG(acVal<<ABS(shift))
     *  else
     *      return ULONGLONG(acVal>>(shift&0x3F));
     * 
     */
    protected void Compute(){
        
        DSP dsp = m_processor.getDSP();
        
        // A negative value shifts left by its magnitude. A non-negative value shifts right,
        // logically, filling the vacated high bits with zeros.
        int shift = (int) m_ulLiteral;
        long acV =  dsp.getACValue(m_destACIdx); 
        
        if(shift < 0){
            shift=-shift;
            acV <<= shift;
        }else{
            acV >>>=shift;
        }
        dsp.setACValue(m_destACIdx, acV);
                
    }//Compute     
}
