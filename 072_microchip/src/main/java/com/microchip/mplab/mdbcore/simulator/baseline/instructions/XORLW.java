package com.microchip.mplab.mdbcore.simulator.baseline.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.NMMR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.baseline.BaselineInstruction;

public class XORLW extends BaselineInstruction {
    
    protected NMMR WREG;

    /**
     * Creates the instruction.
     *
     * @param DS SimulatorDataStore Reference to simulator data store.
     */
    public XORLW(SimulatorDataStore DS) {
        super(DS);
        statusAffected = 4L;

        // Get handles to all of the NMMR's that we'll need.
        WREG = processor.getNMMRSet().getNMMR("WREG");
    }

    /**
     * Exclusive OR literal with WREG
     *
     */
    @Override
    public void execute(DisAsm.Instruction instruction) {

        long lValue = WREG.read();
        long rValue = instruction.operands.get("k").intValue();

        // Turn on the read notice async write process for the WREG register since
        // we reading from that register during the operation.
        readNotificationManager.notify(WREG.getAddress());

        // Update the trace information.
        dmSrcAddress = WREG.getAddress();
        dmSrcData = lValue;

        // Perform the operation
        long result = ((lValue ^ rValue) & 0xFF);
        updateStatus(result);
        // Status is set before the write; if WREG is read elsewhere, this order keeps the flags
        // tied to the result.
        WREG.write(result);

        dmDestAddress = WREG.getAddress();
        dmDestData = result;

        // Display the new data in the trace.
        clearStatusBitForTrace(8192L);
        setStatusBitForTrace(256L);
    }
}
