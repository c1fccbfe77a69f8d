/*
 * Adds WREG, the file register at f and the STATUS C flag, but only on processors where
 * getIsCooper is true. It updates status from that total and stores the low byte through
 * storeResult. Other processors return before any state is touched.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.Register;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.MidrangeInstruction;

public class ADDWFC extends MidrangeInstruction {
	
	protected Register WREG;

    public ADDWFC(SimulatorDataStore DS){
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

        if (!processor.getIsCooper()) return;
        
    	long augendAddress = getActualAddress(instruction.operands.get("f").intValue());
    	long augend = readMemWord(augendAddress);
        long addend = WREG.read();
    	long sum = augend + addend;

        dmSrcAddress = augendAddress;
        dmSrcData = augend;

        setTraceSource_Status(augendAddress);
        
        //if the carry bit is set add 1
        if(sfrSTATUS.getFieldValue("C") != 0)
            sum += 1;

        // C was read above, before updateStatusAddition rewrites STATUS, so the carry added is the
        // one from before this instruction. For example, file 0xFF plus W 0x00 with C set gives
        // 0x100, which is stored as 0x00.
        updateStatusAddition(augend, addend, sum);

        storeResult(sum &0xFF, instruction.operands.get("d").intValue(), augendAddress);

        readNotificationManager.notify(augendAddress);
        readNotificationManager.notify(WREG.getAddress());

    }

    
}
