/*
 * Adds one to a file register with 8-bit wrap and stores the result in W or f. It skips the next
 * instruction when the result wraps to zero. updateStatus is called although statusAffected is 0.
 */
package com.microchip.mplab.mdbcore.simulator.baseline.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.baseline.BaselineInstruction;

public class INCFSZ extends BaselineInstruction{

    public INCFSZ(SimulatorDataStore DS){
        super(DS);
        statusAffected = 0;
    }

    @Override
    public void execute(DisAsm.Instruction instruction){
        // INCFSZ f, d
        //   get f
        //   f + 1 -> W or f
        //   if result == 0, skip. Decode next instruction as NOP.

        long address = super.getActualAddress(instruction.operands.get("f").intValue());
        long originalValue = this.readFileMemWord(address);
        readNotificationManager.notify(address);

        dmSrcAddress = address;
        dmSrcData = originalValue;
        setTraceSource_Status(address);

        long result = originalValue + 1;
        // For example, 0xFF + 1 = 0x100 is masked to 0, which causes the skip below; 0x41 becomes
        // 0x42 and does not skip.
        result = result & 0x000000FF;
        updateStatus(result);
        storeResult(result, instruction.operands.get("d").intValue(), address);

        // The check comes after the store, so the destination already holds 0 when the skip is
        // taken. The skip moves the PC to the value from getNextPC and adds one cycle.
        if(result == 0){
            progCounter.setPC(progCounter.getNextPC());
            processor.requestExtraCycles(1);
        }
    }

}
