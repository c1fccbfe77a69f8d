/*
 * Performs a software reset from the current instruction's PC location, then tells observers that
 * a RESET instruction ran.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class RESET extends Instruction30xxxx {

    public RESET(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
        pr.SWReset(GetPCLoc());
        // Observers are notified only after the reset has been applied.
        pr.notifyObservers(Processor.ProcessorObserver.ProcessorEvent.RESET_INSTRUCTION, null);
    }

}
