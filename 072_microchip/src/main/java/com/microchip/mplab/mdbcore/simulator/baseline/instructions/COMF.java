/*
 * Complements the low 8 bits of a file register. The read is reported and recorded as the trace
 * source, status is updated, and the result is stored in W or f as d selects.
 */
package com.microchip.mplab.mdbcore.simulator.baseline.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.baseline.BaselineInstruction;

public class COMF extends BaselineInstruction{

    public COMF(SimulatorDataStore DS){
        super(DS);
        statusAffected = 4L;
    }

    @Override
    public void execute(DisAsm.Instruction instruction){
        // COMF f, d
        //  f -> ~f  (bitwise complement)
        //  result -> W or f
        long address = super.getActualAddress(instruction.operands.get("f").intValue());
        long originalValue = this.readFileMemWord(address);
        readNotificationManager.notify(address);

        dmSrcAddress = address;
        dmSrcData = originalValue;
        setTraceSource_Status(address);

        // XOR with 0xFF flips only bits 0 to 7; for example, 0x0F becomes 0xF0. updateStatus sees
        // the value before the mask on the next line, which differs only if the read returned bits
        // above 7.
        long newValue = originalValue ^ 0xFF;
        updateStatus(newValue);
        newValue = newValue & 0xFF;
        storeResult(newValue, instruction.operands.get("d").intValue(), address);
    }

}
