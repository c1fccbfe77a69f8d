/*
 * AND variant that runs AND's execute and then requests read-modify-write cycles for the
 * destination.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.AND;

public class AND_lightning extends AND {

    public AND_lightning(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {

        super.execute(instruction);
        
        // No getInstructionType override is declared, so this request uses whatever type AND
        // reports.
        requestCyclesForReadWriteModify(GetDestRegLoc(), getInstructionType());
    }

}
