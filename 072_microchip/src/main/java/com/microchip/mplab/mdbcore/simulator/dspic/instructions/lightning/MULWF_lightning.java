/*
 * Runs the inherited MULWF behaviour unchanged, then requests read-write-modify cycles for its
 * destination location. It reports itself as a two-cycle instruction.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.MULWF;

public class MULWF_lightning extends MULWF {
    public MULWF_lightning(SimulatorDataStore DS) {
        super (DS);
    }
    
    @Override
    public void execute(DisAsm.Instruction instruction) {
        // The base execution runs first; the cycle request afterward reads GetDestRegLoc.
        super.execute(instruction);

        requestCyclesForReadWriteModify( GetDestRegLoc(), getInstructionType());
    }

    @Override
    public InstructionType getInstructionType() {
        return InstructionType.TWO_CYCLE;
    }
}
