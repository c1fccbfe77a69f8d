/*
 * Rotates a file register left by one bit without using the carry, with operand d choosing where
 * the result is stored.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;

public class RLNCF extends PIC18Instruction {

    public RLNCF(SimulatorDataStore DS) {

        super(DS);
	statusAffected = 20L;
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {

        long address = getActualAddress(instruction.operands.get("f"), instruction.operands.get("a"));
	long value = readFileMemWord(address);
	// Java binds << before & and & before |, so bit 7 wraps round into bit 0: 0x81 gives 0x03 and
	// 0x40 gives 0x80.
	long newValue = value << 1 & 0xff | (value & 0x80) >> 7;
	dmSrcAddress = address;
	dmSrcData = value;
	setTraceSource_Status(address);
	updateStatus(newValue);
        storeResult(newValue, instruction.operands.get("d"), address);
    }
}
