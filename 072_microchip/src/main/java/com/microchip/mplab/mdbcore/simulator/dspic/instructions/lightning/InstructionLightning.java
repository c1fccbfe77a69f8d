/*
 * Abstract base that narrows the shared processor field to ProcessorLightning once, at
 * construction, and returns it typed.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.ProcessorLightning;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;

public abstract class InstructionLightning extends Instruction30xxxx {

    public InstructionLightning(final SimulatorDataStore d) {
        super(d);

        // The cast throws ClassCastException if the data store holds another processor type.
        pr = (ProcessorLightning) dataStore.getProcessor();
    }

    public ProcessorLightning getProcessor() {
        return (ProcessorLightning) pr;
    }
}
