/*
 * Simulates complementing a data-memory byte. Status is updated from the complement, and the
 * result is stored wherever the d operand selects through storeResult.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;




public class COMF extends PIC18Instruction
{
    public COMF(SimulatorDataStore DS)
    {
        super(DS);
        statusAffected = N | Z;
    }

    @Override
    public void execute(DisAsm.Instruction instruction)
    {

        long address = getActualAddress(instruction.operands.get("f").intValue(), instruction.operands.get("a"));
        long origVal = readFileMemWord(address);
        // XOR with 0xFF flips the low eight bits, e.g. 0x5A gives 0xA5. The trace source keeps the
        // original value, not the result.
        long newVal = (origVal) ^ 0xFF;

        dmSrcAddress = address;
        dmSrcData = origVal;
        setTraceSource_Status(address);

        updateStatus(newVal);
        storeResult(newVal, instruction.operands.get("d").intValue(), address);
    }
}
