/*
 * When processor.getIsEGG() is true, adds k to the 16-bit pair at 0x0FDA:0x0FD9, masking each byte
 * on write. It then returns by popping the stack into the program counter and requests one extra
 * cycle.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Stack;

public class ADDULNK extends PIC18Instruction {

    protected PIC18Stack stack;


    public ADDULNK(SimulatorDataStore DS){
        super(DS);

        stack = processor.getStack();
    }

    public void execute(DisAsm.Instruction instruction) {
        if (!processor.getIsEGG()) return;
        // FSR2H:FSR2L
        long curValue = (readFileMemWord(0x0FDA) << 8) | readFileMemWord(0x0FD9);
        curValue += instruction.operands.get("k");
        fileMem.WriteWord(0x0FDA, (curValue >> 8) & 0xff);
        fileMem.WriteWord(0x0FD9, (curValue & 0xff));

        // The pop comes after the pair update, so the register change lands even when the return
        // then hits a stack underflow.
        progCounter.setPC(stack.pop());

        // On an underflow reset the popped value is discarded and execution restarts at address 0.
        if (stack.isUnderFlowReset())
            progCounter.setPC(0);

        processor.requestExtraCycles(1);

        this.setStatusBitForTrace(8192L);
        dmDestAddress = 0x0FDA;
        dmDestData = curValue;
    }

}
