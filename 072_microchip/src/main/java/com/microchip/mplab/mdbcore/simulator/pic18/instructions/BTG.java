/*
 * Inverts bit b of the file register resolved from f and a. The old value is recorded as the trace
 * source, then a value with only that bit changed is written back.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;

public class BTG extends PIC18Instruction {

    public BTG(SimulatorDataStore DS){
        super(DS);
    }

    public void execute(DisAsm.Instruction instruction) {
        long curVal;
        long testAddress = getActualAddress(instruction.operands.get("f"), instruction.operands.get("a"));
        
        curVal = readFileMemWord(testAddress);
        int b = instruction.operands.get("b");
        long bitMask = BIT_MASKS[b];

        dmSrcAddress = testAddress;
		dmSrcData = curVal;
        this.setTraceSource_Status(testAddress);

        // Example: 0x05 with b 2 (mask 0x04) has the bit set, so 0x01 is written; with b 1 (mask
        // 0x02) the bit is clear, so 0x07 is written.
        if ((curVal & bitMask) != 0) {
            // bit is set so clear it
            writeFileMemWord(testAddress, curVal & ~bitMask);
        } else {
            // bit is not set, so set it
            writeFileMemWord(testAddress, curVal | bitMask);
        }
    }

}
