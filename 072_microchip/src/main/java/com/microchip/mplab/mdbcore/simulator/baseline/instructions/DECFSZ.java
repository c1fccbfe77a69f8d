/*
 * Decrements a file register and stores the result in W or f, then skips the next instruction when
 * the low byte of the result is zero. updateStatus is called here although statusAffected is 0.
 */
package com.microchip.mplab.mdbcore.simulator.baseline.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.baseline.BaselineInstruction;

public class DECFSZ extends BaselineInstruction{

    public DECFSZ(SimulatorDataStore DS){
        super(DS);
        statusAffected = 0;
    }

    @Override
    public void execute(DisAsm.Instruction instruction){
        // DECFSZ f, d
        //   get f
        //   f - 1 -> W or f
        //   if result == 0, skip. Decode next instruction as NOP.

        long address = super.getActualAddress(instruction.operands.get("f").intValue());
        long originalValue = this.readFileMemWord(address);
        readNotificationManager.notify(address);

        dmSrcAddress = address;
        dmSrcData = originalValue;
        setTraceSource_Status(address);

        // Unmasked, as in DECF, so an original value of 0 yields -1.
        long newValue = originalValue - 1;
        updateStatus(newValue);
        storeResult(newValue, instruction.operands.get("d").intValue(), address);

        // Only the low byte is tested. 1 becomes 0 and skips; 0 becomes -1, whose low byte is
        // 0xFF, so it does not skip. The store has already happened, so the destination holds the
        // new value even when the skip is taken.
        if((newValue & 0xFF) == 0){
            progCounter.setPC(progCounter.getNextPC());
            processor.requestExtraCycles(1);
        }
    }

}
