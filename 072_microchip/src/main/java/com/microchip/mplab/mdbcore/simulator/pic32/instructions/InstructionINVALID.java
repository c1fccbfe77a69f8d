/*
 * Handles the INVALID opcode entry: executing it only prints its name, the ALU/MDU load step loads
 * nothing and reports true, and the two-word form throws.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class InstructionINVALID extends Instruction32xxxx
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

    @Override
    protected boolean LoadAluOrMDU()
    {

        return true;
    }
}
