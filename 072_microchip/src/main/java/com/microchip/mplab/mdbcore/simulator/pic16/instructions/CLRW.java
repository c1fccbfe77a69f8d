/*
 * Writes 0 to WREG, updates status as for a zero result and records WREG as the trace destination.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.Register;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.MidrangeInstruction;

public class CLRW extends MidrangeInstruction {

    protected Register WREG;

    public CLRW(SimulatorDataStore DS){
           super(DS);
           statusAffected = 0x04L;

        // WREG comes from the SFR set when getIsCooper is true and from the NMMR set otherwise, so
        // the same execute serves both kinds of processor.
        if (processor.getIsCooper())
        {
            WREG = dataStore.getProcessor().getSFRSet().getSFR("WREG");
        }
        else
        {
            WREG = dataStore.getProcessor().getNMMRSet().getNMMR("WREG");
        }
    }

    @Override
    public void execute(DisAsm.Instruction instruction){


    	WREG.write(0x00L);

    	updateStatus(0L);

        dmDestAddress = WREG.getAddress();
        dmDestData = 0x00L;

        // destination W
        clearStatusBitForTrace(8192L);
        setStatusBitForTrace(256L);

    }
}
