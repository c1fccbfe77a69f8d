/*
 * Simulates clearing one data-memory byte: the address is resolved from the f and a operands, zero
 * is written there, and status is updated from zero.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;


public class CLRF extends PIC18Instruction
{
    public CLRF(SimulatorDataStore DS)
    {
        super(DS);
        statusAffected = Z;
    }

    @Override
    public void execute(DisAsm.Instruction instruction)
    {

        long address = getActualAddress(instruction.operands.get("f").intValue(), instruction.operands.get("a"));
        dmSrcAddress = address;
        // The trace records zero as the source data, not the byte held before the clear.
        dmSrcData = 0L;
        writeFileMemWord(address, 0L);
        updateStatus(0L);
    }
}
