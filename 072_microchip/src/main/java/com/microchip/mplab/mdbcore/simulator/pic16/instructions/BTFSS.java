/*
 * Tests the selected bit of the file register at f, the mirror of BTFSC. When that bit is set, the
 * PC moves to getNextPC and one extra cycle is requested.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.MidrangeInstruction;

public class BTFSS extends MidrangeInstruction {

    public BTFSS(SimulatorDataStore DS){
        super(DS);
        statusAffected = 0x00L;
    }

    @Override
    public void execute(DisAsm.Instruction instruction){
    	long testAddress = getActualAddress(instruction.operands.get("f").intValue());

        dmSrcAddress = testAddress;
        dmSrcData = readMemWord(testAddress);

        setTraceSource_Status(testAddress);

        // The register is read again for the test, separate from the trace copy; a clear bit lets
        // execution continue normally.
        if ((readMemWord(testAddress) & BIT_MASKS[instruction.operands.get("b").intValue()]) != 0) 
	{
            progCounter.setPC(progCounter.getNextPC());
            processor.requestExtraCycles(1);
        }
        readNotificationManager.notify(testAddress);
    }

   
}
