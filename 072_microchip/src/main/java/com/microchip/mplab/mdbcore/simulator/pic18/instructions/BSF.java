/*
 * Sets bit b of the file register resolved from f and a. The old value read for the trace is
 * reused as the base for the write.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;

public class BSF extends PIC18Instruction {

    public BSF(SimulatorDataStore DS){
        super(DS);
    }

    public void execute(DisAsm.Instruction instruction) {
        int bit = instruction.operands.get("b");
        long address = getActualAddress(instruction.operands.get("f"), instruction.operands.get("a"));
        dmSrcAddress = address;
        dmSrcData = readFileMemWord(address);
        this.setTraceSource_Status(address);
        // Indirect registers are not written, though their address and value still go to the trace
        // source.
        if (!isIndirectRegister(address))
             writeFileMemWord(address, dmSrcData | BIT_MASKS[bit]);
     }

}
