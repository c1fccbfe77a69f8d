/*
 * Simulates a plain subroutine return. The PC is popped from the shared hardware stack and one
 * extra cycle is requested, with no status, W or trace changes.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.MidrangeInstruction;
import com.microchip.mplab.mdbcore.simulator.pic16.PIC16Stack;

public class RETURN extends MidrangeInstruction
{
    public RETURN(SimulatorDataStore DS)
    {
        super(DS);
        statusAffected = 0x00000000;
        stack = processor.getStack();
    }

    @Override
    public void execute(DisAsm.Instruction instruction)
    {
        // An empty or underflowing stack is handled inside PIC16Stack.pop, not here.
        progCounter.setPC(stack.pop());
        processor.requestExtraCycles(1);
    }

    protected PIC16Stack stack;
}
