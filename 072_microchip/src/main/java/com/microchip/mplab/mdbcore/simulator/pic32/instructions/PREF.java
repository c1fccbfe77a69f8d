/*
 * Models a prefetch instruction as a no-op that only marks itself complete when executed. It keeps
 * a settable PC increment that getPCIncrement reports in place of the base behaviour.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class PREF extends InstructionMIPS32 {

    /**
     * Stays 0 until setPCIncrement is called, so a caller that never sets it gets an increment of
     * 0.
     */
    long pcPCIncrement;            // allows PREFX to adjust PC
    
    public PREF(SimulatorDataStore.InstDesc instDesc) {
        super(instDesc);
    }
    
    
    @Override
    public void execute(long instWord) {
        // no more work to do
        executionCompleted = true;
    }

    public void setPCIncrement(long value) {
        pcPCIncrement = value;
    }
    
    @Override
    public long getPCIncrement() {
        return pcPCIncrement;
    }

    @Override
    protected boolean LoadAluOrMDU() {
        return true;
    }
}
