package com.microchip.mplab.mdbcore.simulator.baseline.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.NMMR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.baseline.BaselineInstruction;

public class XORWF extends BaselineInstruction {
    
    protected NMMR WREG;

    /**
     * Creates the instruction.
     *
     * @param DS SimulatorDataStore Reference to simulator data store.
     */
    public XORWF(SimulatorDataStore DS) {
        super(DS);
        statusAffected = 4L;

        // Get handles to all of the NMMR's that we'll need.
        WREG = processor.getNMMRSet().getNMMR("WREG");
    }

    /**
     * Exclusive OR WREG with file register 'f'
     *
     */
    @Override
    public void execute(DisAsm.Instruction instruction) {
        long address = getActualAddress(instruction.operands.get("f").intValue());
        long lValue = WREG.read();
        long rValue = readFileMemWord(address);

        readNotificationManager.notify(address);
        readNotificationManager.notify(WREG.getAddress());

        // Update the trace information.
        dmSrcAddress = WREG.getAddress();
        dmSrcData = lValue;

        // Display the new data in the trace.
        clearStatusBitForTrace(8192L);
        setStatusBitForTrace(256L);

        // Perform the operation
        long result = ((lValue ^ rValue) & 0xFF);
        updateStatus(result);
        storeResult(result, instruction.operands.get("d").intValue(), address);
    }
}
