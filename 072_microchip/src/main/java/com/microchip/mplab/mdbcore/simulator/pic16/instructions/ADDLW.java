/*
 * Adds the k literal to WREG, updates status from the unmasked sum and stores only the low byte
 * back in WREG. WREG is recorded as both trace source and destination.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.Register;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.MidrangeInstruction;

public class ADDLW extends MidrangeInstruction {
	
	protected Register WREG;

    public ADDLW(SimulatorDataStore DS){
        super(DS);
        statusAffected = 0x07L;
        // WREG comes from the SFR set when getIsCooper is true and from the NMMR set otherwise.
        if (processor.getIsCooper()) {
            WREG = dataStore.getProcessor().getSFRSet().getSFR("WREG");
        } else {
            WREG = dataStore.getProcessor().getNMMRSet().getNMMR("WREG");
        }
    }

    @Override
    public void execute(DisAsm.Instruction instruction){
        long augend = WREG.read();
    	long addend = instruction.operands.get("k").intValue();
    	long sum = augend + addend;

        dmSrcAddress = WREG.getAddress();
        dmSrcData = augend;

    	// Status sees the full sum before masking: W 0xF0 plus k 0x20 gives 0x110 here, while WREG
    	// receives 0x10.
    	updateStatusAddition(augend, addend, sum);

        WREG.write(sum & 0xFF);

        dmDestAddress = WREG.getAddress();
        dmDestData = sum & 0xFF;


        // destination W
        clearStatusBitForTrace(8192L);
        setStatusBitForTrace(256L);

    }

}
