/*
 * ANDs WREG with the k literal, sets status from the result and writes the result back to WREG.
 * WREG is recorded as both trace source and destination.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.Register;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.MidrangeInstruction;

public class ANDLW extends MidrangeInstruction {
	
	protected Register WREG;

    public ANDLW(SimulatorDataStore DS){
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

        long rValue = instruction.operands.get("k").intValue();

        long result = lValue & rValue;


        dmSrcAddress = WREG.getAddress();
        dmSrcData = lValue;

        // Status is updated before the write; with W 0xA5 and k 0x0F the result is 0x05.
        updateStatus(result);

        WREG.write(result & 0xFF);

        dmDestAddress = WREG.getAddress();
        dmDestData = result & 0xFF;

        // This is the same trace bit pair the W-destination instructions use: 8192 is cleared and
        // 256 is set.
        clearStatusBitForTrace(8192L);
        setStatusBitForTrace(256L);

    }
}
