/*
 * Simulates decrement-and-skip-if-not-zero. The addressed byte minus one, kept to eight bits, is
 * stored through storeResult. The next instruction is skipped unless that result is zero. No
 * status flags are updated.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;


public class DCFSNZ extends PIC18Instruction
{
    public DCFSNZ(SimulatorDataStore DS)
    {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction)
    {

        long minuend, difference, minuend_address;
        minuend_address = getActualAddress(instruction.operands.get("f").intValue(), instruction.operands.get("a"));
        minuend = readFileMemWord(minuend_address);
        difference = minuend - 1;

        dmSrcAddress = minuend_address;
        dmSrcData = minuend;
        setTraceSource_Status(minuend_address);
        // The store happens before the test, so it is done whether or not the skip is taken.
        storeResult(difference & 0xFF, instruction.operands.get("d").intValue(), minuend_address);
        // 0x00 wraps to 0xFF, which is nonzero and so skips. 0x01 gives 0x00 and does not skip.
        if ((difference & 0xFF) != 0)
        {
            progCounter.setPC(progCounter.getNextPC());
            processor.requestExtraCycles(1);
        }
    }
}
