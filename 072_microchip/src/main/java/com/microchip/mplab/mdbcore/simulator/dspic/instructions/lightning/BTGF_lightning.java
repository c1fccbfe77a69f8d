/*
 * Keeps the inherited BTGF execution and overrides just the instruction's timing class.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.BTGF;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;

public class BTGF_lightning extends BTGF {
    public BTGF_lightning(SimulatorDataStore DS) {
        super(DS);
    }


    
    /**
     * Through dynamic dispatch, any BTGF logic that reads the instruction type obtains TWO_CYCLE
     * from here.
     */
    @Override
    public Instruction30xxxx.InstructionType getInstructionType() {
        return Instruction30xxxx.InstructionType.TWO_CYCLE;
    }


}
