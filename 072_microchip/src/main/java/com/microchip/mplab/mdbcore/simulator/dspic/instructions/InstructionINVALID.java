/*
 * Executes as a no-op: execute ignores its argument, decodes nothing, changes no processor state
 * and requests no cycles.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class InstructionINVALID extends Instruction30xxxx {

    public InstructionINVALID(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
    }
}
