/*
 * ANDs W with the literal k, updates status from the result, and writes the low 8 bits back to W.
 * It records W as the trace destination and adjusts the trace status bits.
 */
package com.microchip.mplab.mdbcore.simulator.baseline.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.NMMR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.baseline.BaselineInstruction;

public class ANDLW extends BaselineInstruction{

    protected NMMR WREG;

    public ANDLW(SimulatorDataStore DS){
        super(DS);
        statusAffected = 7L;   //  0000 0111
        WREG = dataStore.getProcessor().getNMMRSet().getNMMR("WREG");
    }

    @Override
    public void execute(DisAsm.Instruction instruction){
        // k is used as decoded, without a mask. For example, W=0x3C and k=0x0F give 0x0C.
        // updateStatus sees the result before the 8-bit truncation below.
        long result =  (WREG.read() & instruction.operands.get("k").intValue()) ;
        readNotificationManager.notify(WREG.getAddress());

        updateStatus(result);
        WREG.write(result & 0xffL); //truncate this value to 8 bits

        dmDestAddress = WREG.getAddress();
        // The trace data matches what was actually written to W, not the untruncated result.
        dmDestData = result & 0xffL;

        clearStatusBitForTrace(8192L);
        setStatusBitForTrace(256L);
    }

}
