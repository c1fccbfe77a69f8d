/*
 * Instruction handler that ignores the decoded operands and makes a single call to IOPUWReset() on
 * the processor.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;

/**
 * This extends Instruction30xxxx directly rather than a base instruction, so execute below is the
 * whole behavior. It adds no cycle request and no type override.
 */
public class UFEX_lightning extends  Instruction30xxxx{

    public UFEX_lightning(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction inst){
        // The inst argument is never read, so operand fields have no effect on the result.
        pr.IOPUWReset();
    }


}
