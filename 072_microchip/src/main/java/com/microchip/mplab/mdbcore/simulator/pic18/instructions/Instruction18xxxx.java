/*
 * Abstract base that only passes an instruction descriptor to InstructionDefault, adding no state
 * or behaviour of its own.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.simulator.InstructionDefault;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public abstract class Instruction18xxxx extends InstructionDefault
{
    public Instruction18xxxx(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
    }
}
