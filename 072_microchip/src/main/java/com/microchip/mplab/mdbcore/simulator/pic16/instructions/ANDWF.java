/*
 * ANDs WREG with the file register at f and sets status from the result. The result then goes to
 * storeResult, where the d operand picks the destination, and the trace source is WREG.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.Register;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.MidrangeInstruction;

public class ANDWF extends MidrangeInstruction {
	
	protected Register WREG;

    public ANDWF(SimulatorDataStore DS){
        super(DS);
        statusAffected = 0x04L;
        if (processor.getIsCooper()) {
            WREG = dataStore.getProcessor().getSFRSet().getSFR("WREG");
        } else {
            WREG = dataStore.getProcessor().getNMMRSet().getNMMR("WREG");
        }
    }

    @Override
    public void execute(DisAsm.Instruction instruction){
        long lValue = WREG.read();

    	long rAddress = getActualAddress(instruction.operands.get("f").intValue());
        long rValue = readMemWord(rAddress);

        dmSrcAddress = WREG.getAddress();
        dmSrcData = lValue;

        // Trace bit 256 is set here, before storeResult receives the d operand.
        setStatusBitForTrace(256L);
        
        long result = lValue & rValue;

        updateStatus(result);

        storeResult(result, instruction.operands.get("d").intValue(), rAddress);

        // Reads are reported after the store, WREG first and then the file register.
        readNotificationManager.notify(WREG.getAddress());
        readNotificationManager.notify(rAddress);
    }
}
