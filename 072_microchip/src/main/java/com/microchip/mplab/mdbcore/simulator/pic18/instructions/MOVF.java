/*
 * Simulates moving a data-memory byte: it is read, traced as the source, used to update status,
 * and stored to the destination that the d operand selects.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;




public class MOVF extends PIC18Instruction
{
    public MOVF(SimulatorDataStore DS)
    {
        super(DS);
        statusAffected = N | Z;
    }

    @Override
    public void execute(DisAsm.Instruction instruction)
    {
        long address, value;
        address = getActualAddress(instruction.operands.get("f").intValue(), instruction.operands.get("a"));
        value = readFileMemWord(address);

        dmSrcAddress = address;
        dmSrcData = value;
        setTraceSource_Status(address);

        updateStatus(value);
        // The value is stored without a mask. It is exactly the byte that was read, so no wrap can
        // occur.
        storeResult(value, instruction.operands.get("d").intValue(), address);
    }
}
