/*
 * Simulates an instruction with no effect: statusAffected is zero and execute leaves all state,
 * trace fields and notifications untouched.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.MidrangeInstruction;

public class NOP extends MidrangeInstruction
{
    public NOP(SimulatorDataStore DS)
    {
        super(DS);
        statusAffected = 0x00000000;
    }

    @Override
    public void execute(DisAsm.Instruction instruction)
    {

    }
}
