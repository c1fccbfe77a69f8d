/*
 * Runs the inherited LNK execution, then sets one CORCON bit afterwards.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.LNK;

public class LNK_lightning extends LNK {

    public LNK_lightning(SimulatorDataStore DS) {
        super(DS);
    }

    public void execute(com.microchip.mplab.mdbcore.disasm.DisAsm.Instruction i) {
        super.execute(i);
        long corcon = pr.GetCORCON();
        // The mask 0x4 is bit 2. OR-ing leaves every other CORCON bit as it was and changes
        // nothing if bit 2 was already set.
        corcon |= 0x000000004;
        pr.SetCORCON(corcon);
    }
}
