/*
 * Decrements a data-memory byte and stores it by the d operand, then skips the following
 * instruction when the result is zero. No status update is made, which matches the statusAffected
 * value of zero.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.MidrangeInstruction;

public class DECFSZ extends MidrangeInstruction {

    public DECFSZ(SimulatorDataStore DS) {
        super(DS);
        statusAffected = 0;
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
        long address =getActualAddress((int)instruction.operands.get("f"));
        long originalValue = readMemWord(address);

        dmSrcAddress = address;
        dmSrcData = originalValue;
        setTraceSource_Status(dmSrcAddress);

        long result = (originalValue - 1) & 0xFFL;

        storeResult(result, (int)instruction.operands.get("d"), address);

        // A skip moves the PC to getNextPC() and requests one extra cycle. For example, 0x01
        // decrements to 0x00 and skips, while 0x00 wraps to 0xFF and does not.
        if (result == 0) {
            progCounter.setPC(progCounter.getNextPC()); // skip next instruction
            processor.requestExtraCycles(1);    // compensate for additional tick of the NOP
        }
        readNotificationManager.notify(address);
    }
}
