/*
 * Tests the bit BIT_MASKS[b] in the file register at f. When that bit is clear, it skips the next
 * instruction by setting the PC to getNextPC and requesting one extra cycle.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.MidrangeInstruction;

public class BTFSC extends MidrangeInstruction {

    public BTFSC(SimulatorDataStore DS){
        super(DS);
        statusAffected = 0x00L;
    }

    @Override
    public void execute(DisAsm.Instruction instruction){
    	long testAddress = getActualAddress(instruction.operands.get("f").intValue());
 
        long testValue = readMemWord(testAddress);

        dmSrcAddress = testAddress;
        dmSrcData = readMemWord(testAddress);
        
        setTraceSource_Status(testAddress);
        
        // When the bit is set nothing is skipped and no extra cycle is requested; the read is
        // reported either way.
        if ((testValue & BIT_MASKS[instruction.operands.get("b").intValue()]) == 0) 
	{
            progCounter.setPC(progCounter.getNextPC());
            processor.requestExtraCycles(1);
        }
        readNotificationManager.notify(testAddress);
    }
    
}
