/*
 * Writes 0xff to the addressed file register; no status update is called here.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;

public class SETF extends PIC18Instruction {

    public SETF(SimulatorDataStore DS) {

        super(DS);

    }

    @Override
    public void execute(DisAsm.Instruction instruction) {

        long address = getActualAddress(instruction.operands.get("f"), instruction.operands.get("a"));
	dmSrcAddress = address;
	// The old value is captured for the trace before the write replaces it, read through
	// fileMem.ReadWord rather than readFileMemWord.
	dmSrcData = fileMem.ReadWord(address);
	writeFileMemWord(address, 0xff);

    }
}
