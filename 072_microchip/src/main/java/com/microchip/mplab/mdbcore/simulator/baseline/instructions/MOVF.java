/*
 * Copies a file register to W or back to itself, as d selects. The read is reported and recorded
 * as the trace source, and status is updated from the copied value.
 */
package com.microchip.mplab.mdbcore.simulator.baseline.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.baseline.BaselineInstruction;

public class MOVF extends BaselineInstruction{

    public MOVF(SimulatorDataStore DS){
        super(DS);
        statusAffected = 4L;
    }

    @Override
    public void execute(DisAsm.Instruction instruction){
        // MOVF f
        //   f -> d(1) (d will be 0 => W ; 1 => f)
        long address = super.getActualAddress(instruction.operands.get("f").intValue());
        long value = this.readFileMemWord(address);
        readNotificationManager.notify(address);

        dmSrcAddress = address;
        dmSrcData =  value;
        setTraceSource_Status(address);

        // Status is updated from the value exactly as read, unmasked. A register holding 0x00
        // gives a status update from 0.
        updateStatus(value);
        storeResult(value, instruction.operands.get("d").intValue(), address);
    }
}
