/*
 * ORs the literal k into W, keeping only 8 bits, updates status, and writes W. It records W as the
 * trace destination and adjusts the trace status bits.
 */
package com.microchip.mplab.mdbcore.simulator.baseline.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.NMMR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.baseline.BaselineInstruction;

public class IORLW extends BaselineInstruction{

    protected NMMR WREG;

    public IORLW(SimulatorDataStore DS){
        super(DS);
        statusAffected = 4L;
        WREG = processor.getNMMRSet().getNMMR("WREG");
    }

    @Override
    public void execute(DisAsm.Instruction instruction){
 
        // Both sides are masked to 8 bits, so bits above 7 in k or W never reach the result. For
        // example, k=0x0F and W=0x30 give 0x3F.
        long result = (instruction.operands.get("k").intValue() & 0x000000ff) | (WREG.read() & 0x000000ff);
        result = result & 0x000000ff;
        readNotificationManager.notify(WREG.getAddress());

        updateStatus(result);
        WREG.write(result & 0xffL); //truncate this value to 8 bits

        dmDestAddress = WREG.getAddress();
        // The trace data matches the value written to W.
        dmDestData =  result & 0xffL;

        clearStatusBitForTrace(8192L);
        setStatusBitForTrace(256L);
    }

}
