/*
 * Stores copies of BSR, STATUS and WREG, which the PIC18 interrupt handler writes when it enters
 * an interrupt; each value is held until the next interrupt overwrites it.
 */
package com.microchip.mplab.mdbcore.simulator.pic18;

public class ShadowRegs {
    //VARIABLES
    
    // shadow register storage
    long SBSR =0;
	long SSTATUS=0;
	long SWREG=0;

    
	public long getSBSR(){
		return SBSR;
	}
    
    
    public long getSSTATUS(){
		return SSTATUS;
	}
    
    
    public long getSWREG(){
		return SWREG;
	}
    
    
    /**
     * Stores the value exactly as given, with no masking to a byte.
     */
    public void setSBSR(long SBSR){
		this.SBSR = SBSR;
	}
    
    
    public void setSSTATUS(long SSTATUS){
		this.SSTATUS = SSTATUS;
	}
    
    
    public void setSWREG(long SWREG){
		this.SWREG = SWREG;
	}

    
}
