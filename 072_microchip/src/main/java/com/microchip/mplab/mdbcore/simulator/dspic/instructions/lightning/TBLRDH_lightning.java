/*
 * Lightning variant of TBLRDH: it inherits all execution and changes only the reported instruction
 * type, to FIVE_CYCLE.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.TBLRDH;

/**
 * There is no execute override here, so no cycle request is added beyond what the parent does;
 * only getInstructionType() differs.
 */
public class TBLRDH_lightning extends TBLRDH {
    

    public TBLRDH_lightning(SimulatorDataStore DS) {
        super(DS);
    }

    /**
     * Any inherited code that queries this object's type gets FIVE_CYCLE rather than TBLRDH's
     * value.
     */
    @Override
    public Instruction30xxxx.InstructionType getInstructionType() {
        return Instruction30xxxx.InstructionType.FIVE_CYCLE;
    }

    
}
