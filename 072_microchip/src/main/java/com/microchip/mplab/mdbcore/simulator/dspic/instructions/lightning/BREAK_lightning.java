/*
 * Executes a break: it halts the simulated core, reads the program counter again after halting,
 * and restarts at that address; no extra cycles are requested in this method.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.BREAK;

public class BREAK_lightning extends BREAK {
    public BREAK_lightning(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(final DisAsm.Instruction instruction) {
        long PIA;
        PIA = pr.getPC();

        pr.SetHalted(true);

        PIA = pr.getPC();

        pr.RestartAt(PIA);

    }


}
