/*
 * Lightning variant of TBLWTL: it keeps the parent's execution and reports THREE_CYCLE as its
 * instruction type.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.TBLWTL;

/**
 * As with TBLWTH_lightning, this class adds no execute logic of its own and changes only the type
 * reported.
 */
public class TBLWTL_lightning extends TBLWTL {

    public TBLWTL_lightning(SimulatorDataStore DS) {
        super(DS);
    }

    /**
     * This override holds for every call on this instance, including calls from TBLWTL's inherited
     * methods.
     */
    @Override
    public Instruction30xxxx.InstructionType getInstructionType() {
    return Instruction30xxxx.InstructionType.THREE_CYCLE;
    }

}
