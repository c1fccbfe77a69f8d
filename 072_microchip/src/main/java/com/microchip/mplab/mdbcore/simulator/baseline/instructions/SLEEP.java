package com.microchip.mplab.mdbcore.simulator.baseline.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.OperatingMode;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.baseline.BaselineInstruction;

public class SLEEP extends BaselineInstruction {

    /**
     * Creates the instruction.
     *
     * @param DS SimulatorDataStore Reference to simulator data store.
     */
    public SLEEP(SimulatorDataStore DS) {
        super(DS);
        // The mask covers the power-down and time-out bits, the ones changed below.
        statusAffected = 152L;
    }

    /**
     * Enters SLEEP mode.
     * Clears /TO flag and sets /PD flag.
     *
     */
    @Override
    public void execute(DisAsm.Instruction instruction) {
        // Set the processor into SLEEP mode
        processor.requestOperatingMode(OperatingMode.SLEEP, null);
        // Clears bit 3 (mask 0xf7) and sets bit 4 (0x10). privilegedWrite is used because these
        // status bits cannot be changed by a normal write.
        sfrSTATUS.privilegedWrite((sfrSTATUS.read() & 0xf7L) | 0x10L);
    }
}
