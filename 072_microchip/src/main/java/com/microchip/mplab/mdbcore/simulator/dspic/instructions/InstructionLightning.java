/*
 * Base class for instructions that need ProcessorLightning-specific calls. It fetches the
 * processor from the data store once at construction and exposes it through a narrower type.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.ProcessorLightning;

public abstract class InstructionLightning extends Instruction30xxxx {

    /**
     * Subclasses use this field to reach ProcessorLightning methods such as SetMOVPAGReg.
     */
    protected ProcessorLightning pr;

    public InstructionLightning(SimulatorDataStore DS) {
        super(DS);
        // The cast throws ClassCastException when the data store holds a processor of another
        // type.
        pr = (ProcessorLightning) dataStore.getProcessor();
    }

    @Override
    public ProcessorLightning getProcessor() {
        return pr;
    }
}
