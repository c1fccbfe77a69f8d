/*
 * Simulates an unconditional jump. It marks the PC change as type 1, builds the target from k and
 * two STATUS bits, sets the PC and requests one extra cycle. Unlike CALL, it pushes nothing onto
 * the stack.
 */
package com.microchip.mplab.mdbcore.simulator.baseline.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.baseline.BaselineInstruction;

public class GOTO extends BaselineInstruction{

    public GOTO(SimulatorDataStore DS){
        super(DS);
        statusAffected = 0;
    }

    @Override
    public void execute(DisAsm.Instruction instruction){
        // GOTO k
        //    k -> PC<8:0>, STATUS<6:5> -> PC<10:9>

        progCounter.setChangePCType(1);

        long newPC = instruction.operands.get("k").intValue();
        // For example, STATUS=0x20 gives 1 << 9 = 0x200, so k=0x05 jumps to 0x205.
        newPC = newPC | (((sfrSTATUS.read() & 0x60)>>>5)<<9);
        readNotificationManager.notify(sfrSTATUS.getAddress());

        progCounter.setPC(newPC);
        processor.requestExtraCycles(1);
    }

}
