/*
 * Increments a data-memory byte and stores it per the d operand, then skips the next instruction
 * when the value wraps to zero. Status is left untouched.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.MidrangeInstruction;

public class INCFSZ extends MidrangeInstruction {
    public INCFSZ(SimulatorDataStore DS) {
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

        long result = (originalValue + 1) & 0xFFL;

        storeResult(result, (int)instruction.operands.get("d"), address);

        // Only an input of 0xFF reaches zero here, and the extra cycle accounts for the skipped
        // slot. The & 0xFF repeats the mask that was already applied to result.
        if((result & 0xFF) == 0) {
            progCounter.setPC(progCounter.getNextPC());   // skip next instruction
            processor.requestExtraCycles(1);    // compensate for additional tick of the NOP
        }
        readNotificationManager.notify(address);
    }
}
