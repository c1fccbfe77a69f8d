/*
 * BCLR variant with unchanged execution that only reports TWO_CYCLE from getInstructionType.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.BCLR;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;

public class BCLR_lightning extends BCLR {

    public BCLR_lightning(SimulatorDataStore DS) {
        super(DS);
    }
    
    /**
     * Because execute is inherited unchanged, this class makes no cycle request of its own.
     */
    @Override
    public Instruction30xxxx.InstructionType getInstructionType() {
        return Instruction30xxxx.InstructionType.TWO_CYCLE;
    }
}
