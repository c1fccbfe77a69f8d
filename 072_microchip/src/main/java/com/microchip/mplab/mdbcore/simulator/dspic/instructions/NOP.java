/*
 * Does no ALU or memory work; it only clears the processor's RAW state so the instruction fills
 * its slot.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class NOP extends Instruction30xxxx {

    public NOP(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
        pr.ClearRAW();
    }

}
