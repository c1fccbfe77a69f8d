package com.microchip.mplab.mdbcore.simulator.baseline.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.NMMR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.baseline.BaselineInstruction;

public class SUBWF extends BaselineInstruction {
    
    protected NMMR WREG;

    /**
     * Creates the instruction.
     *
     * @param DS SimulatorDataStore Reference to simulator data store.
     */
    public SUBWF(SimulatorDataStore DS) {
        super(DS);
        statusAffected = 7L;

        WREG = processor.getNMMRSet().getNMMR("WREG");
    }

    /**
     * Subtract WREG from f
     * WREG is subtracted (2's complement method) from file register
     * f and places the result where specified by the destination bit.
     * Status flags are updated for C, DC & Z (which indicate a borrow).
     *
     */
    @Override
    public void execute(DisAsm.Instruction instruction) {
        long result;
        long address = getActualAddress(instruction.operands.get("f").intValue());
        long lValue = readFileMemWord(address);
        long rValue = WREG.read();

        readNotificationManager.notify(address);
        readNotificationManager.notify(WREG.getAddress());

        // Calculate result
        result = lValue - rValue;

        // Update the trace information.
        dmSrcAddress = address;
        dmSrcData = lValue;
        setTraceSource_Status(dmSrcAddress);

        // Flags are computed from the unmasked result before storage truncates it to 8 bits.
        updateStatusSubtraction(lValue, rValue, result);
        storeResult(result & 0xFF, instruction.operands.get("d").intValue(), address);
    }
}
