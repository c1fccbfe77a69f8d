/*
 * ADDC variant that runs the inherited execute unchanged and then requests read-modify-write
 * cycles for its destination.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.ADDC;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;

public class ADDC_lightning extends ADDC {

    public ADDC_lightning(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {

        super.execute(instruction);
        
        // Must follow super.execute, since the destination location is read from the instruction
        // just executed.
        requestCyclesForReadWriteModify(GetDestRegLoc(), getInstructionType());
    }

    /**
     * Read by execute through getInstructionType rather than named directly, so TWO_CYCLE sizes
     * the request.
     */
    @Override
    public Instruction30xxxx.InstructionType getInstructionType() {
        return Instruction30xxxx.InstructionType.TWO_CYCLE;
    }
}
