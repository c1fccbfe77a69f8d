/*
 * ADDCWF variant that runs the inherited execute, then requests extra cycles for a
 * read-modify-write on the destination.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.ADDCWF;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;

public class ADDCWF_lightning extends ADDCWF {

    public ADDCWF_lightning(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {

        super.execute(instruction);

        // Placed after super.execute so that GetDestRegLoc reflects the instruction just executed.
        requestCyclesForReadWriteModify(GetDestRegLoc(), getInstructionType());
    }

    /**
     * execute passes this value into the cycle request, so changing it changes the request above.
     */
    @Override
    public Instruction30xxxx.InstructionType getInstructionType() {
        return Instruction30xxxx.InstructionType.TWO_CYCLE;
    }
}
