/*
 * Runs the inherited NEGF behaviour as is, then requests read-write-modify cycles for the
 * destination location. It reports TWO_CYCLE.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.NEGF;

public class NEGF_lightning extends NEGF {
    public NEGF_lightning(SimulatorDataStore DS) {
        super (DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
        // Base behaviour precedes the cycle request, which queries GetDestRegLoc after it.
        super.execute(instruction);

        requestCyclesForReadWriteModify( GetDestRegLoc(), getInstructionType());
    }

    @Override
    public InstructionType getInstructionType() {
        return InstructionType.TWO_CYCLE;
    }
}
