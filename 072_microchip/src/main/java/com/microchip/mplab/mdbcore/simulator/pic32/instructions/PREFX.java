/*
 * Models an indexed prefetch instruction in the same way as PREF: execute only marks it complete,
 * and the PC increment it reports is whatever setPCIncrement last stored.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class PREFX extends InstructionMIPS32 {
    
        /**
         * Defaults to 0, and getPCIncrement returns this value unchanged.
         */
        long pcPCIncrement;            // allows PREFX to adjust PC
    
    public PREFX(SimulatorDataStore.InstDesc instDesc) {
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
