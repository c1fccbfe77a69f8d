/*
 * ASRF variant that runs the inherited execute, then requests extra cycles based only on the
 * instruction type.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.ASRF;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;

public class ASRF_lightning extends ASRF {

    public ASRF_lightning(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {

        super.execute(instruction);
        
        // Unlike the add and logic variants, no destination location is passed, so the TWO_CYCLE
        // type alone sizes the request.
        pr.requestExtraCycles(getInstructionType());
    }
    
    /**
     * execute reads this value, so changing it changes the extra-cycle request made after every
     * execution.
     */
    @Override
    public Instruction30xxxx.InstructionType getInstructionType() {
        return Instruction30xxxx.InstructionType.TWO_CYCLE;
    }
    
}
