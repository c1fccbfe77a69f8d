/*
 * Subtracts a file register and the borrow from the byte at 0xFE8; operand d picks the
 * destination.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;

public class SUBFWB extends PIC18Instruction {

    public SUBFWB(SimulatorDataStore DS) {

        super(DS);
	statusAffected = 31L;
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {

	long c = readFileMemWord(0xFD8) & 0x01;
        long subtrahendAddress = getActualAddress(instruction.operands.get("f"), instruction.operands.get("a"));
	// The borrow is 1 - carry; e.g. 0xFE8 holding 0x05, f holding 0x03 and carry 0 give 0x05 -
	// 0x04 = 0x01.
	long subtrahend = readFileMemWord(subtrahendAddress) + (1 - c);
	long minuend = readFileMemWord(0xFE8);
	long difference = minuend - subtrahend;
	dmSrcAddress = subtrahendAddress;
	dmSrcData = subtrahend;
	setTraceSource_Status(subtrahendAddress);
	// Status gets the unmasked difference, which goes negative when the subtraction borrows; only
	// the stored byte is masked.
	updateStatusSubtraction(minuend, subtrahend, difference);
        storeResult(difference & 0xff, instruction.operands.get("d"), subtrahendAddress);
    }
}
