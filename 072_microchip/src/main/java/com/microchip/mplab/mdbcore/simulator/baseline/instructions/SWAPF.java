package com.microchip.mplab.mdbcore.simulator.baseline.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.baseline.BaselineInstruction;

public class SWAPF extends BaselineInstruction {

    /**
     * Creates the instruction.
     *
     * @param DS SimulatorDataStore Reference to simulator data store.
     */
    public SWAPF(SimulatorDataStore DS) {
        super(DS);
        statusAffected = 0L;
    }

    /**
     * Swaps nibbles of file register f
     * The upper & lower nibbles of file register f are exchanged. If 'd' = 0
     * then the result is placed into WREG & if 'd' = 1 then f is updated.
     *
     */
    @Override
    public void execute(DisAsm.Instruction instruction) {
        long address = getActualAddress(instruction.operands.get("f").intValue());
        long value = readFileMemWord(address);

        readNotificationManager.notify(address);

        // Update the trace information.
        dmSrcAddress = address;
        dmSrcData = value;
        setTraceSource_Status(dmSrcAddress);

        // Perform the operation
        storeResult(((value & 0x0f) << 4 | (value & 0xf0) >>> 4) & 0xFF,
                instruction.operands.get("d").intValue(), address);
    }
}
