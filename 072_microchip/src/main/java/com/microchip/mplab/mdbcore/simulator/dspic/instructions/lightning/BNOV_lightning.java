/*
 * BNOV variant that inherits execution unchanged and reports FOUR_CYCLE from getInstructionType.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.BNOV;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;

public class BNOV_lightning extends BNOV {

    public BNOV_lightning(SimulatorDataStore DS) {
        super(DS);
    }

    /**
     * The only override in this class, so the branch logic itself comes entirely from BNOV.
     */
    @Override
    public Instruction30xxxx.InstructionType getInstructionType() {
        return Instruction30xxxx.InstructionType.FOUR_CYCLE;
    }
}
