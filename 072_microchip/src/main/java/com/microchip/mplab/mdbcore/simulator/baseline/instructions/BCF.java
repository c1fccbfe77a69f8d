/*
 * Clears one bit of a file register. It reads the resolved address, reports the read, fills the
 * trace source fields, and then writes back the value ANDed with the inverted BIT_MASKS entry for
 * b. Status is not updated.
 */
package com.microchip.mplab.mdbcore.simulator.baseline.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.baseline.BaselineInstruction;

public class BCF extends BaselineInstruction{

    public BCF(SimulatorDataStore DS){
        super(DS);
        statusAffected = 0;
    }
 
    @Override
    public void execute(DisAsm.Instruction instruction){
        // BCF f, b
        //   0 -> f[b]
        int bit = instruction.operands.get("b").intValue();
        long address = super.getActualAddress(instruction.operands.get("f").intValue());
        long value = super.readFileMemWord(address);
 
        readNotificationManager.notify(address);

        dmSrcAddress = address;
        dmSrcData = value;

        setTraceSource_Status(address);
 
        // Only the bits set in BIT_MASKS[bit] are cleared; every other bit of value is kept. b
        // indexes the table directly, so it must lie within that table's bounds.
        long result =  value & (~BIT_MASKS[bit]);
        this.writeFileMemWord(address, result);
    }
}
