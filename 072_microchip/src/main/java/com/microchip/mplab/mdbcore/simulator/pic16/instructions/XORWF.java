/*
 * Computes W XOR the byte at the file address from operand f, which getActualAddress resolves, and
 * keeps the low 8 bits. storeResult then stores it using operand d as the destination choice.
 * Status is updated from the result before the store, and read observers are notified for both the
 * file address and W.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.Register;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.MidrangeInstruction;

public class XORWF extends MidrangeInstruction {
	
    protected Register WREG;
	
    public XORWF(SimulatorDataStore DS) {
        super(DS);
        statusAffected = 4L;

        if(processor.getIsCooper()){                    //For hybrids, this inst will use WREG, else NMMR WREG
        	WREG = dataStore.getProcessor().getSFRSet().getSFR("WREG");
        }else{
        	WREG = dataStore.getProcessor().getNMMRSet().getNMMR("WREG");
        }
    }
    
    @Override
    public void execute(DisAsm.Instruction instruction) {

		long lValue = WREG.read();
		long rAddress = getActualAddress(instruction.operands.get("f"));
		long rValue = this.readMemWord(rAddress);
		// Both values are cast to int before the XOR; e.g. W=0xFF and a file value of 0x0F give
		// 0xF0.
		long result = ((int)lValue ^ (int)rValue)&0x0ff;
		this.dmSrcAddress = WREG.getAddress();
        this.dmSrcData = lValue;
        this.setStatusBitForTrace(256L);
		updateStatus(result);
		storeResult(result, instruction.operands.get("d"), rAddress);
        readNotificationManager.notify(rAddress);
        readNotificationManager.notify(WREG.getAddress());
		
    }
    
}
