/*
 * Lightning variant of TBLRDL: execution is entirely inherited, and only the instruction type is
 * overridden, to FIVE_CYCLE.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.TBLRDL;

/**
 * Without an execute override, this class makes no cycle request of its own. The difference lies
 * solely in the type reported.
 */
public class TBLRDL_lightning extends TBLRDL {
    

    public TBLRDL_lightning(SimulatorDataStore DS) {
        super(DS);
    }

    /**
     * Dynamic dispatch makes the parent's own calls to getInstructionType() on this instance
     * return FIVE_CYCLE as well.
     */
    @Override
    public Instruction30xxxx.InstructionType getInstructionType() {
    return Instruction30xxxx.InstructionType.FIVE_CYCLE;
    }

    
}
