/*
 * Adds WREG to the file register at operand f, after getActualAddress maps f to a data address. It
 * updates status from the sum and hands the sum to storeResult, where the d operand picks where
 * the result lands. Both source reads are reported to the read notification manager after the
 * store.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.Register;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.MidrangeInstruction;

public class ADDWF extends MidrangeInstruction {
	
	protected Register WREG;

    public ADDWF(SimulatorDataStore DS){
        super(DS);
        statusAffected = 0x07L;
        if (processor.getIsCooper()) {
            WREG = dataStore.getProcessor().getSFRSet().getSFR("WREG");
        } else {
            WREG = dataStore.getProcessor().getNMMRSet().getNMMR("WREG");
        }
    }

    @Override
    public void execute(DisAsm.Instruction instruction){
    	long augendAddress = getActualAddress(instruction.operands.get("f").intValue());
    	long augend = readMemWord(augendAddress);
    	long addend = WREG.read();
    	long sum = augend + addend;

        dmSrcAddress = augendAddress;
        dmSrcData = augend;

        setTraceSource_Status(dmSrcAddress);

    	updateStatusAddition(augend, addend, sum);

    	// The sum is passed unmasked, so a value such as 0x110 reaches storeResult as is.
    	storeResult(sum, instruction.operands.get("d").intValue(),
                            augendAddress);

        readNotificationManager.notify(augendAddress);
        readNotificationManager.notify(WREG.getAddress());


    }
}
