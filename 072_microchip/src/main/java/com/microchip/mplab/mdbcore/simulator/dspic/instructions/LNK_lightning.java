/*
 * Runs the base LNK behaviour and then sets bit 2 of CORCON.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class LNK_lightning extends LNK {
    public LNK_lightning(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
        super.execute(instruction);
        // CORCON is read after the base execute, so any change LNK makes to it is kept and only
        // bit 2 is added.
        long corcon = pr.GetCORCON();
        corcon |= 0x4;
        pr.SetCORCON(corcon);
    }
}
