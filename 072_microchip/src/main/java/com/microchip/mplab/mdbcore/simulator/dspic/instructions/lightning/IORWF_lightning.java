/*
 * Runs the inherited IORWF execution, then charges two cycles through the read-modify-write
 * request keyed to the destination register.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.IORWF;

public class IORWF_lightning extends IORWF {

    public IORWF_lightning(SimulatorDataStore DS) { super(DS); }

    public void execute(com.microchip.mplab.mdbcore.disasm.DisAsm.Instruction i) {
        super.execute(i);
        // The cycle type comes from getInstructionType, so changing that method changes this
        // charge.
        requestCyclesForReadWriteModify(GetDestRegLoc(), getInstructionType());
    }

    public InstructionType getInstructionType() {
        return InstructionType.TWO_CYCLE;
    }
}
