/*
 * Abstract MIPS32 instruction base that adds nothing beyond passing the descriptor up.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public abstract class Instruction32xxxx extends InstructionMIPS32
{

    public Instruction32xxxx(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);

    }
}
