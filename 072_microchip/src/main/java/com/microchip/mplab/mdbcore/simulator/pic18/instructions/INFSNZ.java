/*
 * Simulates increment-and-skip-if-not-zero. The addressed byte plus one, masked to eight bits, is
 * stored through storeResult. The next instruction is skipped unless that result is zero. Status
 * is left alone.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;




public class INFSNZ extends PIC18Instruction
{
    public INFSNZ(SimulatorDataStore DS)
    {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction)
    {

        long augend, sum, augend_address;
        augend_address = getActualAddress(instruction.operands.get("f").intValue(), instruction.operands.get("a"));
        augend = readFileMemWord(augend_address);
        sum = augend + 1;

        dmSrcAddress = augend_address;
        dmSrcData = augend;

        setTraceSource_Status(augend_address);
        storeResult(sum & 0xFF, instruction.operands.get("d").intValue(), augend_address);
        // Every starting value except 0xFF skips and costs one extra cycle. 0xFF wraps to 0x00 and
        // falls through.
        if ((sum & 0xFF) != 0)
        {
            progCounter.setPC(progCounter.getNextPC());
            processor.requestExtraCycles(1);
        }
    }
}
