/*
 * Runs the inherited FF1R execution unchanged, then charges its timing as a two-cycle instruction
 * against the destination register.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.FF1R;

public class FF1R_lightning extends FF1R {

    public FF1R_lightning(SimulatorDataStore DS) {
        super(DS);
    }

    public void execute(com.microchip.mplab.mdbcore.disasm.DisAsm.Instruction i) {
        super.execute(i);

        // Takes the cycle type from getInstructionType, so overriding that method also changes the
        // charge made here.
        requestCyclesForReadWriteModify(GetDestRegLoc(), getInstructionType());
    }

    public InstructionType getInstructionType() {
        return InstructionType.TWO_CYCLE;
    }
}
