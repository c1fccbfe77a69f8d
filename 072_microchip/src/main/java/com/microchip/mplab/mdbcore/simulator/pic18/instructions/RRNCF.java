/*
 * Rotates a file register right by one bit without using the carry; bit 0 wraps into bit 7, and
 * operand d chooses the destination.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;

public class RRNCF extends PIC18Instruction {

    public RRNCF(SimulatorDataStore DS) {

        super(DS);
	statusAffected = 20L;
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {

        long address = getActualAddress(instruction.operands.get("f"), instruction.operands.get("a"));
	long value = readFileMemWord(address);
	// Example: 0x01 gives 0x80 and 0x82 gives 0x41; status is then updated from this rotated value
	// alone.
	long newValue = (value >> 1 & 0xff) | ((value & 0x01) << 7);
	dmSrcAddress = address;
	dmSrcData = value;
	setTraceSource_Status(address);
	updateStatus(newValue);
        storeResult(newValue, instruction.operands.get("d"), address);
    }
}
