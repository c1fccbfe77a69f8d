/*
 * Tests one bit of a file register and skips the next instruction when that bit is clear. Before
 * the test, the register is read, reported and recorded as the trace source. Nothing is written
 * and status is not updated.
 */
package com.microchip.mplab.mdbcore.simulator.baseline.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.baseline.BaselineInstruction;

public class BTFSC extends BaselineInstruction{

    public BTFSC(SimulatorDataStore DS){
        super(DS);
        statusAffected = 0;
    }
 
    @Override
    public void execute(DisAsm.Instruction instruction){
        // BTFSC f, b
        //   if(f[b]) == 0 then skip. Decode next instruction as NOP.
        long testAddress = super.getActualAddress(instruction.operands.get("f").intValue());
        long testValue = this.readFileMemWord(testAddress);
        readNotificationManager.notify(testAddress);

        dmSrcAddress = testAddress;
        dmSrcData = testValue;
        setTraceSource_Status(testAddress);

        // The skip sets the PC to whatever getNextPC returns and asks for one extra cycle. For
        // example, a register value of 0x00 ANDs to 0 with any mask, so it always skips.
        if( (testValue & BIT_MASKS[instruction.operands.get("b").intValue()]) == 0){
            progCounter.setPC(progCounter.getNextPC());
            processor.requestExtraCycles(1);
        }
    }
 
}
