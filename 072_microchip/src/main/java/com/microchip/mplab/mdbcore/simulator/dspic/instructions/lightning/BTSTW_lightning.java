/*
 * Adds read-modify-write timing on top of the inherited BTSTW execution. The timing class comes
 * from the TWO_CYCLE override in this class.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.BTSTW;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;

public class BTSTW_lightning extends BTSTW {
    public BTSTW_lightning(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(final DisAsm.Instruction instruction) {
        super.execute(instruction);
        // The cycle request follows the inherited execution, so it uses the destination location
        // set during that step.
        requestCyclesForReadWriteModify(GetDestRegLoc(), getInstructionType());
    }


    
    @Override
    public Instruction30xxxx.InstructionType getInstructionType() {
        return Instruction30xxxx.InstructionType.TWO_CYCLE;
    }


}
