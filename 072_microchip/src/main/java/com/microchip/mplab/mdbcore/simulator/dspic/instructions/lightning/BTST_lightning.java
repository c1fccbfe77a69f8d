/*
 * Runs the inherited BTST execution, then requests read-modify-write cycles for its destination
 * register. Because getInstructionType is not overridden here, the type passed comes from BTST or
 * its ancestors.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.BTST;

public class BTST_lightning  extends BTST {

    public BTST_lightning(SimulatorDataStore DS) {
        super(DS);
    }


    
    @Override
    public void execute(final DisAsm.Instruction instruction) {
        super.execute(instruction);
        requestCyclesForReadWriteModify(GetDestRegLoc(), getInstructionType());
    }


}
