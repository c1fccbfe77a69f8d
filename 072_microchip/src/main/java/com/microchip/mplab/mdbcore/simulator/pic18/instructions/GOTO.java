/*
 * Simulates an absolute jump: the k operand is doubled and loaded into the PC. One extra cycle is
 * charged and the instruction length is set to two words.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18ProgramCounter;
import com.microchip.mplab.mdbcore.simulator.pic18.ProcessorPIC18;



public class GOTO extends PIC18Instruction
{
    protected PIC18ProgramCounter 	progCounter;
    /**
     * These fields are declared with PIC18-specific types. The processor initializer runs after
     * super(DS), so the constructor can already call getProgramCounter on it.
     */
    protected ProcessorPIC18 		processor = (ProcessorPIC18) dataStore.getProcessor();

    public GOTO(SimulatorDataStore DS)
    {
        super(DS);
        progCounter = processor.getProgramCounter();
    }

    @Override
    public void execute(DisAsm.Instruction instruction)
    {
        // k is a word address; the PC is a byte address
        long result = instruction.operands.get("k").intValue() << 1;
        // Example: k of 0x100 sets the PC to 0x200.
        progCounter.setPC(result);
        processor.requestExtraCycles(1);
		numberOfWords = 2;
    }

}
