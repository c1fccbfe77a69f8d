/*
 * Halts the simulated core and restarts it at the value pr.getPC() returns, so execution resumes
 * from there.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class BREAK_lightning extends Instruction30xxxx {

    public BREAK_lightning(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
       pr.getPC();
       // The halt flag is set before RestartAt so the restart is taken while halted.
       pr.SetHalted(true);
       pr.RestartAt(pr.getPC());
    }
}
