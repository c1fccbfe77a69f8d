/*
 * Subtracts the byte at 0xFE8 from the literal k and always writes the result back to 0xFE8.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;

public class SUBLW extends PIC18Instruction {

    public SUBLW(SimulatorDataStore DS) {

        super(DS);
	statusAffected = 31L;
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {

	long subtrahend = readFileMemWord(0xFE8);
	long minuend = instruction.operands.get("k"); 
	// Example: k 0x02 with 0xFE8 holding 0x05 gives -3. Status sees that signed value, because it
	// is updated before the mask, and 0xFD is stored.
	long difference = minuend - subtrahend;
	dmSrcAddress = 0xFE8;
	dmSrcData = subtrahend;
	updateStatusSubtraction(minuend, subtrahend, difference);
	// The difference is masked to 8 bits, as SUBWF does, before it goes to W and the trace.
	difference &= 0xFF;
	fileMem.WriteWord(0xFE8, difference);
	dmDestAddress = 0xFE8;
	dmDestData = difference;
	clearStatusBitForTrace(8192L);
	setStatusBitForTrace(256L);
    }
}
