/*
 * Simulates incrementing a data-memory byte. updateStatusAddition sets the status flags, and only
 * the low eight bits of the sum are stored.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;




public class INCF extends PIC18Instruction
{
    public INCF(SimulatorDataStore DS)
    {
        super(DS);
        statusAffected = N | OV | Z | DC | C;
    }

    @Override
    public void execute(DisAsm.Instruction instruction)
    {

        long augend, sum, augend_address;
        augend_address = getActualAddress(instruction.operands.get("f").intValue(), instruction.operands.get("a"));
        augend = readFileMemWord(augend_address);
        sum = augend + 1;

        dmSrcAddress = augend_address;
        dmSrcData = augend;
        // Status receives the unmasked sum, e.g. 0xFF+1 = 0x100, while the store below writes
        // 0x100 & 0xFF = 0x00.
        updateStatusAddition(augend, 1, sum);
        storeResult(sum & 0xFF, instruction.operands.get("d").intValue(), augend_address);
    }

}
