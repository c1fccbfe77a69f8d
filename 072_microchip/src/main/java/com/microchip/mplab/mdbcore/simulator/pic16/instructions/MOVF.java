/*
 * Copies a data-memory byte back to itself or to W per the d operand. It records trace source data
 * and updates status from the value, which it leaves unchanged.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.MidrangeInstruction;

public class MOVF extends MidrangeInstruction {

    public MOVF(SimulatorDataStore DS) {
        super(DS);
        statusAffected = 4L;
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {

        long address =getActualAddress((int)instruction.operands.get("f"));
        long value = readMemWord(address);
        dmSrcAddress = address;
        dmSrcData = value;
        setTraceSource_Status(dmSrcAddress);

        // Status is updated even when d writes back to the same register, so the flags always
        // reflect the value that was read.
        updateStatus(value);

        storeResult(value, (int)instruction.operands.get("d"),address);
        readNotificationManager.notify(address);
    }
}
