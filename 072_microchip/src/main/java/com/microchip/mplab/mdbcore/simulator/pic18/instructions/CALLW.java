/*
 * Simulates a call whose target is built from PCLATU, PCLATH and the byte at 0x0FE8. The current
 * program counter is pushed first. The PC is then loaded with the composed address, or with zero
 * when the push leaves the stack in its overflow-reset state.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Stack;

public class CALLW extends PIC18Instruction
{
	protected PIC18Stack stack        = processor.getStack();

    public CALLW(SimulatorDataStore DS)
    {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction)
    {
        // When getIsEGG is false the instruction has no effect at all: nothing is pushed, the PC
        // is unchanged and no extra cycle is charged.
        if (!processor.getIsEGG())
        {
            return;
        }
        dmSrcAddress = 0x0FE8L;
        dmSrcData = readFileMemWord(dmSrcAddress);
        stack.push(progCounter.getPC());
        // The overflow check must come after the push, because the push is what can trigger it.
        if (stack.isOverFlowReset())
        {
            progCounter.setPC(0L);
        } else
        {
            // Target is PCLATU:PCLATH:WREG, with bit 0 cleared
            progCounter.setPC((processor.getSFRSet().getSFR("PCLATU").read() << 16)
                              | (processor.getSFRSet().getSFR("PCLATH").read() << 8)
                              | (readFileMemWord(0x0FE8L) & 0xFEL));
        }
        processor.requestExtraCycles(1);
		numberOfWords = 2;
    }
}
