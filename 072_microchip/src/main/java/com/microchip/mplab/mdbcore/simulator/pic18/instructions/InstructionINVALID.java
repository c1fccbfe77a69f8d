/*
 * Instruction whose one-word execute only prints its name to standard output, and whose two-word
 * execute throws UnsupportedOperationException.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class InstructionINVALID extends Instruction18xxxx
{
    public InstructionINVALID(SimulatorDataStore.InstDesc instdesc)
    {
        super(instdesc);

    }

    @Override
    public void execute(long instWord)
    {
        System.out.println(getName() + " is being executed!");

    }

    @Override
    public void execute(long instWord1, long instWord2)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
