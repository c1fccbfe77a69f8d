/*
 * Simulates compare-and-skip-if-equal: the addressed byte is read and recorded for trace, then
 * compared with the byte at 0x0FE8.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;


public class CPFSEQ extends PIC18Instruction
{
    public CPFSEQ(SimulatorDataStore DS)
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
        if (test == readFileMemWord(0x0FE8L))
        {
            // On a match the PC jumps to getNextPC, which skips the following instruction, and one
            // extra cycle is charged. On a mismatch the PC is not touched here.
            progCounter.setPC(progCounter.getNextPC());
            processor.requestExtraCycles(1);
        }
    }
}
