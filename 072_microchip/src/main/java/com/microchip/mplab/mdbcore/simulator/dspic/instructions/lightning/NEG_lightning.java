/*
 * Runs the inherited NEG behaviour without change, then adds a read-write-modify cycle request for
 * the destination location. It reports TWO_CYCLE.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.NEG;

public class NEG_lightning extends NEG {
    
    public NEG_lightning(SimulatorDataStore DS) {
        super (DS);
    }
    
    @Override
    public void execute(DisAsm.Instruction instruction) {
        // The cycle request below reads GetDestRegLoc after the base execution completes.
        super.execute(instruction);

        requestCyclesForReadWriteModify( GetDestRegLoc(), getInstructionType());
    }

    @Override
    public InstructionType getInstructionType() {
        return InstructionType.TWO_CYCLE;
    }
}
