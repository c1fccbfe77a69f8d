/*
 * Computes the bitwise complement of a data-memory byte, records the source address and old value
 * for trace, updates status from the result, then stores it to the register or to W as the d
 * operand chooses.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.MidrangeInstruction;

public class COMF extends MidrangeInstruction {
    public COMF(SimulatorDataStore DS) {
        super(DS);
        statusAffected = 4L;
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
        long address =getActualAddress((int)instruction.operands.get("f"));
        long originalValue = readMemWord(address);
        // Masking keeps only the low eight bits, because ~ on a long also sets every upper bit;
        // for 0x5A the result is 0xA5.
        long result = ~originalValue & 0xFFL;

        dmSrcAddress = address;
        dmSrcData = originalValue;
        setTraceSource_Status(dmSrcAddress);
        updateStatus(result);

        storeResult(result, (int)instruction.operands.get("d"), address);
        readNotificationManager.notify(address);
    }
}
