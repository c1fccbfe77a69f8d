/*
 * Subtracts the byte at 0xFE8 and the borrow from a file register, with operand d choosing where
 * the result goes.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;

public class SUBWFB extends PIC18Instruction {

    public SUBWFB(SimulatorDataStore DS) {

        super(DS);
	statusAffected = 31L;
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {

	// The carry is read first, before status is updated further down.
	long c = readFileMemWord(0xFD8) & 0x01;
        long minuendAddress = getActualAddress(instruction.operands.get("f"), instruction.operands.get("a"));
	long minuend = readFileMemWord(minuendAddress);
	// The borrow is 1 - carry: f 0x10 with 0xFE8 holding 0x01 and carry 0 gives 0x10 - 0x02 =
	// 0x0E.
	long subtrahend = readFileMemWord(0xFE8) + (1 - c);
	long difference = minuend - subtrahend;
	dmSrcAddress = minuendAddress;
	dmSrcData = minuend;
	setTraceSource_Status(minuendAddress);
	updateStatusSubtraction(minuend, subtrahend, difference);
        storeResult(difference & 0xff, instruction.operands.get("d"), minuendAddress);
    }
}
