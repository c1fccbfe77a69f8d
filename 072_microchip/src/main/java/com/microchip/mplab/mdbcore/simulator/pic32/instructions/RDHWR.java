/*
 * Models a hardware-register read instruction whose execute only marks it complete, writing no
 * register and reading no operand.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class RDHWR extends InstructionMIPS32 {

    public RDHWR(SimulatorDataStore.InstDesc instDesc) {
        super(instDesc);

    }

    @Override
    public void execute(long instWord) {
        // Setting executionCompleted is the only effect, so no destination register changes.
        executionCompleted = true;
    }

    @Override
    protected boolean LoadAluOrMDU() {
        return true;
    }
}
