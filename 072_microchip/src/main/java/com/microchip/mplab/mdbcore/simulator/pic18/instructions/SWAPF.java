/*
 * Swaps the two 4-bit halves of a file register, with operand d choosing the destination; no
 * status update is called here.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;

public class SWAPF extends PIC18Instruction {

    public SWAPF(SimulatorDataStore DS) {

        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {

        long address = getActualAddress(instruction.operands.get("f"), instruction.operands.get("a"));
	long value = readFileMemWord(address);
	dmSrcAddress = address;
	dmSrcData = value;
	setTraceSource_Status(address);
	// Example: 0x3A gives 0xA3. The trace source is recorded before the swap, from the unswapped
	// value.
	long newValue = ((value & 0xf) << 4) | ((value & 0xf0) >> 4);
	storeResult(newValue & 0xff, instruction.operands.get("d"), address);
    }
}
