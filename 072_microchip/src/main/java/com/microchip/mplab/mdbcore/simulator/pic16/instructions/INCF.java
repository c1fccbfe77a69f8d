/*
 * Increments a data-memory byte modulo 256, traces the source address and old value, updates
 * status from the result, and writes it to the register or to W per the d operand.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.MidrangeInstruction;

public class INCF extends MidrangeInstruction {
    public INCF(SimulatorDataStore DS){
        super(DS);
        statusAffected = 4L;
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
        long address =getActualAddress((int)instruction.operands.get("f"));
        long originalValue = readMemWord(address);

        dmSrcAddress = address;
        dmSrcData = originalValue;
        setTraceSource_Status(dmSrcAddress);

        // The mask folds overflow to zero: 0xFF + 1 is 0x100, which masks to 0x00.
        long result = (originalValue + 1) & 0xFFL;
        updateStatus(result);
        storeResult(result, (int)instruction.operands.get("d"), address);
        readNotificationManager.notify(address);
    }
}
