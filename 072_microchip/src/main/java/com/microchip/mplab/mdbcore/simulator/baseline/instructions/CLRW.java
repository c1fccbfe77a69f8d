/*
 * Clears W. It writes 0 to W, records W and 0 as the trace destination, adjusts the trace status
 * bits, and updates status from 0.
 */
package com.microchip.mplab.mdbcore.simulator.baseline.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.NMMR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.baseline.BaselineInstruction;

public class CLRW extends BaselineInstruction{

    protected NMMR WREG;

    public CLRW(SimulatorDataStore DS){
        super(DS);
        statusAffected = 4L;
        // Looked up by name once, in the constructor, and reused by each execute.
        WREG = processor.getNMMRSet().getNMMR("WREG");
    }

    @Override
    public void execute(DisAsm.Instruction instruction){

        // The result is always 0, so W, the trace data and the status update all see 0.
        long result = 0;
        WREG.write(result);

        dmDestAddress = WREG.getAddress();
        dmDestData =  result;

        clearStatusBitForTrace(8192L);
        setStatusBitForTrace(256L);

        updateStatus(0);

    }

}
