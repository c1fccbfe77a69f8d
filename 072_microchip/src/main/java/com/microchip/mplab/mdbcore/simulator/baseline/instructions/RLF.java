package com.microchip.mplab.mdbcore.simulator.baseline.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.baseline.BaselineInstruction;

public class RLF extends BaselineInstruction {

    /**
     * Creates the instruction.
     *
     * @param DS SimulatorDataStore Reference to simulator data store.
     */
    public RLF(SimulatorDataStore DS) {
        super(DS);
        statusAffected = 1L;
    }

    /**
     * Rotate Left f through Carry
     * The contents of file register f are rotated left 1 bit. Bit 7 is placed into
     * the C flag and the old value of C is placed into bit 0. The result
     * is placed where specified by the destination bit.
     *
     */
    @Override
    public void execute(DisAsm.Instruction instruction) {
        long address = getActualAddress(instruction.operands.get("f").intValue());
        long value = readFileMemWord(address);

        // Inserts the value of the Carry bit after the rotation
        long currentC = (sfrSTATUS.read() & 1L);
        // The bit shifted out comes from the old value, before the shift; for 0x80 with C=1, newC
        // is 1 and the result is 0x01.
        long newC = (value & 0xFF) >>> 7;

        readNotificationManager.notify(address);
        // STATUS is read too, because the old carry feeds bit 0.
        readNotificationManager.notify(sfrSTATUS.getAddress());

        // Update the trace information.
        dmSrcAddress = address;
        dmSrcData = value;
        setTraceSource_Status(dmSrcAddress);

        // Perform the operation
        value = (value & 0xFF) << 1 & 0xFF;
        // The old carry is taken before updateStatusWithNewCarry overwrites it.
        value |= currentC;
        updateStatusWithNewCarry(newC);
        storeResult(value, instruction.operands.get("d").intValue(), address);
    }
}
