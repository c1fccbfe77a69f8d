/*
 * Adds one to a file register, wrapping at 8 bits. The read is reported and recorded as the trace
 * source, status is updated from the wrapped value, and the result is stored in W or f as d
 * selects.
 */
package com.microchip.mplab.mdbcore.simulator.baseline.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.baseline.BaselineInstruction;

public class INCF extends BaselineInstruction{

    public INCF(SimulatorDataStore DS){
        super(DS);
        statusAffected = 4L;
    }

    /**
     * These are instance fields rather than locals. Each execute overwrites all three, and they
     * keep their last values between calls.
     */
    long originalValue, result, address;

    @Override
    public void execute(DisAsm.Instruction instruction){
        // INCF f, d
        //   get f
        //   f + 1 -> W or f
        //   Z
        address = super.getActualAddress(instruction.operands.get("f").intValue());
        originalValue = this.readFileMemWord(address);
        readNotificationManager.notify(address);

        dmSrcAddress = address;
        dmSrcData = originalValue;
        setTraceSource_Status(address);

        result = originalValue + 1;
        // The increment wraps here: 0xFF + 1 = 0x100, which is masked to 0x00, so both status and
        // the store see 0.
        result = result & 0x000000FF;
        updateStatus(result);
        storeResult(result, instruction.operands.get("d").intValue(), address);
    }

}
