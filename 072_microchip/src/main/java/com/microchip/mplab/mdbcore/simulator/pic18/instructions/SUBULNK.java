/*
 * Subtracts the literal k from the 16-bit pair at 0xFDA (high) and 0xFD9 (low). It then pops the
 * return address into the PC, uses 0 instead on a stack underflow reset, and requests one extra
 * cycle. Nothing at all happens when getIsEGG() is false.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Stack;

public class SUBULNK extends PIC18Instruction {

    protected PIC18Stack stack;

    public SUBULNK(SimulatorDataStore DS) {

        super(DS);
	stack = processor.getStack();
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {

	if (processor.getIsEGG() == false) {
	    return;
	}

	long curValue = (readFileMemWord(0xFDA) << 8) | readFileMemWord(0xFD9);
	// Example: 0x0010 minus 0x20 gives -0x10, which is stored as 0xFF in 0xFDA and 0xF0 in 0xFD9.
	curValue = curValue - instruction.operands.get("k");
	fileMem.WriteWord(0xFDA, (curValue >> 8) & 0xff);
	fileMem.WriteWord(0xFD9, curValue & 0xff);
	dmDestAddress = 0xFDA;
	dmDestData = curValue;
	setStatusBitForTrace(8192L);
	progCounter.setPC(stack.pop());
	if ( stack.isUnderFlowReset() ) {
	    progCounter.setPC(0);
	}
	processor.requestExtraCycles(1);  
    }
}
