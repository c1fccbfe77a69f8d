/*
 * Computes W XOR the literal operand k, keeps the low 8 bits, updates status from that result and
 * writes it back to W. The constructor takes W from the SFR set when getIsCooper is true,
 * otherwise from the NMMR set. execute records W's address and old and new data for tracing, then
 * notifies read observers of W.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.Register;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.MidrangeInstruction;

public class XORLW extends MidrangeInstruction {
	
    protected Register WREG;
	
    public XORLW(SimulatorDataStore DS) {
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
        long rValue = instruction.operands.get("k");
        // The mask keeps the result to one byte even if k is wider; e.g. W=0x5A and k=0x0F give
        // 0x55.
        long result = (lValue ^ rValue) & 0x0FFL;
        this.dmSrcAddress = WREG.getAddress();
        this.dmSrcData = lValue;
        updateStatus(result);
        WREG.write(result);
        this.dmDestAddress = WREG.getAddress();
		this.dmDestData = result;

        this.clearStatusBitForTrace(8192L);
        this.setStatusBitForTrace(256L);
        readNotificationManager.notify(WREG.getAddress());
		
    }
    
}
