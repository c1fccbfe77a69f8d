/*
 * Clears bit b of the file register resolved from f and a, after recording that address and its
 * old value for the trace.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;

public class BCF extends PIC18Instruction {

    public BCF(SimulatorDataStore DS){
        super(DS);
    }

    public void execute(DisAsm.Instruction instruction) {
        int bit = instruction.operands.get("b");
        long address = getActualAddress(instruction.operands.get("f"), instruction.operands.get("a"));
        dmSrcAddress = address;
        dmSrcData = fileMem.ReadWord(address);
        this.setTraceSource_Status(address);

        // Indirect registers are skipped for the write, but the trace source above is still
        // recorded for them.
        if (!isIndirectRegister(address))
            writeFileMemWord(address, readFileMemWord(address) & ~BIT_MASKS[bit]);
    }

}
