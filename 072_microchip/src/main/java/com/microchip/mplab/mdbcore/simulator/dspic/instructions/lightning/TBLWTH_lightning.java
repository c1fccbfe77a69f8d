/*
 * Lightning variant of TBLWTH: it inherits execution unchanged and overrides only the instruction
 * type, to THREE_CYCLE.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.TBLWTH;

/**
 * No execute override exists, so the only change from TBLWTH is the value getInstructionType()
 * returns.
 */
public class TBLWTH_lightning extends TBLWTH {

    public TBLWTH_lightning(SimulatorDataStore DS) {
        super(DS);
    }

    /**
     * Inherited TBLWTH code that asks this object for its type receives THREE_CYCLE.
     */
    @Override
    public Instruction30xxxx.InstructionType getInstructionType() {
        return Instruction30xxxx.InstructionType.THREE_CYCLE;
    }

}
