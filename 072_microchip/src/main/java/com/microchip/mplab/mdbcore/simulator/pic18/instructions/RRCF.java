/*
 * Rotates a file register right through the carry, with operand d choosing where the result is
 * stored.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;

public class RRCF extends PIC18Instruction {

    public RRCF(SimulatorDataStore DS) {

        super(DS);
	statusAffected = 21L;
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {

        long address = getActualAddress(instruction.operands.get("f"), instruction.operands.get("a"));
	long value = readFileMemWord(address);
	long newC = value & 0x01;
	// The old carry, bit 0 of the byte at 0xFD8, enters bit 7, and it is read before
	// updateStatusWithCarry changes it; e.g. 0x01 with carry 1 gives 0x80 and new carry 1.
	long newValue = (value >> 1 & 0xff) | ((readFileMemWord(0xFD8) & 0x01) << 7);
	dmSrcAddress = address;
	dmSrcData = value;
	setTraceSource_Status(address);
	updateStatusWithCarry(newValue, newC);
        storeResult(newValue, instruction.operands.get("d"), address);
    }
}
