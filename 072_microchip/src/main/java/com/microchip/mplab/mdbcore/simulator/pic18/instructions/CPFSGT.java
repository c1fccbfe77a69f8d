/*
 * Simulates compare-and-skip-if-greater: the addressed byte is read and traced, then compared with
 * the byte at 0x0FE8.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;


public class CPFSGT extends PIC18Instruction
{
    public CPFSGT(SimulatorDataStore DS)
    {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction)
	{
        long test, testAddress;
        testAddress = getActualAddress(instruction.operands.get("f").intValue(), instruction.operands.get("a"));
        test = readFileMemWord(testAddress);

        dmSrcAddress = testAddress;
        dmSrcData = test;
        setTraceSource_Status(testAddress);

        // 0x0FE8 is WREG
        if (test > readFileMemWord(0x0FE8L))
        {
            // The skip and the extra cycle happen only when the file byte is strictly greater,
            // e.g. 5 against 3. Equal values fall through without skipping.
            progCounter.setPC(progCounter.getNextPC());
            processor.requestExtraCycles(1);
        }
	}
}
