/*
 * Decrements a data-memory byte modulo 256, traces the source address and old value, updates
 * status from the result, and stores it to the register or to W according to the d operand.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.MidrangeInstruction;

public class DECF extends MidrangeInstruction {

    public DECF(SimulatorDataStore DS) {
        super(DS);
        statusAffected = 4L;
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
        long address =getActualAddress((int)instruction.operands.get("f"));
        long originalValue = readMemWord(address);
        // The mask wraps zero around: 0x00 - 1 is -1, and -1 & 0xFF gives 0xFF.
        long result = (originalValue - 1) &0xFFL;

        dmSrcAddress = address;
        dmSrcData = originalValue;
        this.setTraceSource_Status(dmSrcAddress);

        updateStatus(result);
        storeResult(result, (int)instruction.operands.get("d"), address);
        readNotificationManager.notify(address);
    }
}
