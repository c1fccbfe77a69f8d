/*
 * Tests one bit of a file register and skips the next instruction when that bit is set. Before the
 * test, the register is read, reported and recorded as the trace source. Nothing is written and
 * status is not updated.
 */
package com.microchip.mplab.mdbcore.simulator.baseline.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.baseline.BaselineInstruction;

public class BTFSS extends BaselineInstruction{
    
    public BTFSS(SimulatorDataStore DS){
        super(DS);
        statusAffected = 0;
    }

    @Override
    public void execute(DisAsm.Instruction instruction){
        // BTFSS f, b
        //   if(f[b]) == 1 then skip. Decode next instruction as NOP.
        long testAddress = super.getActualAddress(instruction.operands.get("f").intValue());
        long testValue = this.readFileMemWord(testAddress);
        readNotificationManager.notify(testAddress);

        dmSrcAddress = testAddress;
        dmSrcData = testValue;
        setTraceSource_Status(testAddress);
        
        // This is the opposite test to BTFSC: any nonzero AND result causes the skip. The skip
        // sets the PC to the value from getNextPC and adds one cycle.
        if( (testValue & BIT_MASKS[instruction.operands.get("b").intValue()]) != 0){
            progCounter.setPC(progCounter.getNextPC());
            processor.requestExtraCycles(1);
        }
    }
    
}
