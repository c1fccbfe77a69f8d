package com.microchip.mplab.mdbcore.simulator.baseline.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.baseline.BaselineInstruction;

public class RRF extends BaselineInstruction {

    /**
     * Creates the instruction.
     *
     * @param DS SimulatorDataStore Reference to simulator data store.
     */
    public RRF(SimulatorDataStore DS) {
        super(DS);
        statusAffected = 1L;
    }

    /**
     * Rotate Right f through Carry
     * The contents of file register f are rotated right 1 bit. Bit 0 is placed into
     * the C flag and the old value of C is placed into bit 7. The result
     * is placed where specified by the destination bit.
     *
     */
    @Override
    public void execute(DisAsm.Instruction instruction) {
        long address = getActualAddress(instruction.operands.get("f").intValue());
        long value = readFileMemWord(address);

        // Inserts the value of the Carry bit after the rotation
        long currentC = (sfrSTATUS.read() & 1L);

        readNotificationManager.notify(address);
        readNotificationManager.notify(sfrSTATUS.getAddress());

        // The bit shifted out is old bit 0; for 0x01 with C=1, newC is 1 and the result is 0x80.
        long newC = value & 0xFF & 0x01;

        // Update the trace information.
        dmSrcAddress = address;
        dmSrcData = value;
        setTraceSource_Status(dmSrcAddress);

        // Perform the operation
        value = (value & 0xFF) >>> 1 & 0xFF;
        // The old carry goes into bit 7 and must be read before the carry is updated.
        value |= currentC << 7;
        updateStatusWithNewCarry(newC);
        storeResult(value, instruction.operands.get("d").intValue(), address);
    }
}
