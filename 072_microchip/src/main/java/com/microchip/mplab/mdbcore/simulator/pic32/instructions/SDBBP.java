/*
 * Simulates a software debug breakpoint: the single-word execute halts the simulated processor and
 * marks the instruction complete.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class SDBBP extends InstructionMIPS32 {
       
    public SDBBP(SimulatorDataStore.InstDesc instDesc){
        super(instDesc);
    }
    
    /**
     * Halts the processor (software debug breakpoint).
     */
    @Override
    public void execute(long instWord){
        // Halting is done by setting the processor's halted flag; the instruction itself still
        // completes.
        m_processor.SetHalted(true);
        setCompleted(true);
    }
    
    /**
     * The two-word form does nothing, so it neither halts nor marks completion.
     */
    @Override
    public void execute(long instWord1, long instWord2){
        
    }
    
    protected boolean LoadAluOrMDU(){
	return true;
    }    
}
