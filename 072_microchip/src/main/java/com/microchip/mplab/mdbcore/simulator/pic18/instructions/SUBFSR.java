/*
 * Subtracts the literal k from a 16-bit register pair picked by operand f, with the high byte at
 * address+1. It acts only when getIsEGG() is true.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;

public class SUBFSR extends PIC18Instruction {

    public SUBFSR(SimulatorDataStore DS) {

        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {

	if (processor.getIsEGG() == false) {
	    return;
	}

        long address;
	
	switch(instruction.operands.get("f")) {
	case 0:
	    address = 0xfe9;
	    break;
	case 1:
	    address = 0xfe1;
	    break;
        case 2:
            address = 0xFD9;
            break;
	// Any f other than 0, 1 or 2 is reported as an invalid instruction at the current PC.
	default:
	    throw new SimulatorException(SimulatorException.FailType.SIM003_INVALID_INSTRUCTION, 
				String.format("0x%X", processor.getProgramCounter().getPC()) );
	}
	// Example: the pair 0x0100 minus k 1 gives 0x00FF; 0x0000 minus 5 gives -5, which the masks
	// below store as 0xFF and 0xFB.
	long curValue = (readFileMemWord(address + 1) << 8) | readFileMemWord(address);
	curValue = curValue - instruction.operands.get("k");
	fileMem.WriteWord(address + 1, (curValue >> 8) & 0xff);
	fileMem.WriteWord(address, curValue & 0xff);
	dmDestAddress = address;
	dmDestData = curValue;
	setStatusBitForTrace(8192L);
    }
}
