/*
 * Runs the inherited LSRF execution, then requests two-cycle extra timing from the processor.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.LSRF;

public class LSRF_lightning extends LSRF {

    public LSRF_lightning(SimulatorDataStore DS){
        super(DS);
    }

    public void execute(com.microchip.mplab.mdbcore.disasm.DisAsm.Instruction i) {
        super.execute(i);
        // Charges the cycles directly, without the destination-keyed read-modify-write request
        // used by other instructions here.
        pr.requestExtraCycles(getInstructionType());
    }

    public InstructionType getInstructionType() {
        return InstructionType.TWO_CYCLE;
    }

}
