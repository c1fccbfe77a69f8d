/*
 * Subtracts one from a file register. The read is reported and recorded as the trace source,
 * status is updated from the new value, and the result is stored in W or f as d selects.
 */
package com.microchip.mplab.mdbcore.simulator.baseline.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.baseline.BaselineInstruction;

public class DECF extends BaselineInstruction{

    public DECF(SimulatorDataStore DS){
        super(DS);
        statusAffected = 4L;
    }

    @Override
    public void execute(DisAsm.Instruction instruction){
        // DECF f, d
        //  get f
        //  f - 1 -> W or f
        //  Z
        long address = super.getActualAddress(instruction.operands.get("f").intValue());
        long originalValue = this.readFileMemWord(address);
        readNotificationManager.notify(address);

        dmSrcAddress = address;
        dmSrcData = originalValue;
        setTraceSource_Status(address);

        // Not masked: 5 becomes 4, but 0 becomes -1, and -1 is passed as is to both updateStatus
        // and storeResult.
        long newValue = originalValue - 1;
        updateStatus(newValue);
        storeResult(newValue, instruction.operands.get("d").intValue(), address);
    }

}
