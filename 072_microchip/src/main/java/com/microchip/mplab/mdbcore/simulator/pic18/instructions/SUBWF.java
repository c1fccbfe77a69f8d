/*
 * Subtracts the byte at 0xFE8 from a file register, with operand d choosing where the 8-bit result
 * goes.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;

public class SUBWF extends PIC18Instruction {

    public SUBWF(SimulatorDataStore DS) {

        super(DS);
	statusAffected = 31L;
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {

        long minuendAddress = getActualAddress(instruction.operands.get("f"), instruction.operands.get("a"));
	long minuend = readFileMemWord(minuendAddress);
	long subtrahend = readFileMemWord(0xFE8);
	// Example: f 0x10 minus 0x01 gives 0x0F; f 0x00 minus 0x01 gives -1, which status sees
	// unmasked and which is stored as 0xFF.
	long difference = minuend - subtrahend;
	dmSrcAddress = minuendAddress;
	dmSrcData = minuend;
	setTraceSource_Status(minuendAddress);
	updateStatusSubtraction(minuend, subtrahend, difference);
        storeResult(difference & 0xff, instruction.operands.get("d"), minuendAddress);
    }
}
