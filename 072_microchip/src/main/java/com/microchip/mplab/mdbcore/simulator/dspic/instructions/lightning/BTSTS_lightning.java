/*
 * Runs the inherited BTSTS execution, then asks for read-modify-write cycles on the destination
 * register, using the TWO_CYCLE type this class reports.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.BTSTS;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;

public class BTSTS_lightning extends BTSTS {
    public BTSTS_lightning(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(final DisAsm.Instruction instruction) {
        super.execute(instruction);

        // This is placed after super.execute so that it sees the destination location as that step
        // left it.
        requestCyclesForReadWriteModify(GetDestRegLoc(), getInstructionType());

    }


    
    @Override
    public Instruction30xxxx.InstructionType getInstructionType() {
        return Instruction30xxxx.InstructionType.TWO_CYCLE;
    }

}
