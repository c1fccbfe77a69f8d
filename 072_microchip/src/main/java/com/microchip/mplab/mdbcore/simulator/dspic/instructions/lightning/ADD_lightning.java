/*
 * ADD variant that keeps ADD's execute and adds a read-modify-write cycle request against the
 * destination afterwards.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.ADD;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;

public class ADD_lightning extends ADD {

    public ADD_lightning(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
        
        super.execute(instruction);
        
        // Must come after super.execute so the destination location belongs to the instruction
        // that was just executed.
        requestCyclesForReadWriteModify(GetDestRegLoc(), getInstructionType());
    }
    
    /**
     * execute obtains the type through this method, so TWO_CYCLE determines the cycle request
     * above.
     */
    @Override
    public Instruction30xxxx.InstructionType getInstructionType() {
        return Instruction30xxxx.InstructionType.TWO_CYCLE;
    }
}
