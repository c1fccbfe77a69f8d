/*
 * Simulates a subroutine call. It marks the PC change as type 2, pushes the current PC onto the
 * baseline stack, and builds the target from k and two STATUS bits. It then jumps there and
 * requests one extra cycle.
 */
package com.microchip.mplab.mdbcore.simulator.baseline.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.baseline.BaselineInstruction;
import com.microchip.mplab.mdbcore.simulator.baseline.BaselineStack;

public class CALL extends BaselineInstruction{

    /**
     * Fetched from the processor once, in the constructor, and shared by every execute.
     */
    protected BaselineStack stack;
    protected SFR STATUS;

    public CALL(SimulatorDataStore DS){
        super(DS);
        statusAffected = 0;
        stack = processor.getStack();
        STATUS = processor.getSFRSet().getSFR("STATUS");
    }

    @Override
    public void execute(DisAsm.Instruction instruction){
        // CALL k
        //    (PC) + 1 -> TOS, k -> (PC<8:0>), STATUS<6:5> -> (PC<10:9>)

        //set Type of PC Change.
        progCounter.setChangePCType(2);

        //push PC onto stack. 
        stack.push(progCounter.getPC());
        
        // The PC has already been pushed above, before setPC replaces it, so the stack holds the
        // value getPC returned rather than the target.
        long newPC = instruction.operands.get("k").intValue();

        // For example, STATUS=0x40 gives (0x40 & 0x60) >>> 5 = 2, and 2 << 9 = 0x400. With k=0x12,
        // the target is 0x412. k itself is not masked before this OR.
        newPC = newPC | (((STATUS.read() & 0x60) >>> 5)<<9);
        readNotificationManager.notify(STATUS.getAddress());

        progCounter.setPC( newPC );

        processor.requestExtraCycles(1);
    }

}
