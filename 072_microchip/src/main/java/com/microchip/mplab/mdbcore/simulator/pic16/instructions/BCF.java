/*
 * Clears the bits selected by BIT_MASKS[b] in the file register at f and writes the result back.
 * The same address is recorded as trace source and destination.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.MidrangeInstruction;

public class BCF extends MidrangeInstruction {

    public BCF(SimulatorDataStore DS){
        super(DS);
        statusAffected = 0x00L;
    }

    @Override
    public void execute(DisAsm.Instruction instruction){
        int b = instruction.operands.get("b").intValue();
       	long address = getActualAddress(instruction.operands.get("f").intValue());

        dmSrcAddress = address;
        dmSrcData = readMemWord(dmSrcAddress);

        setTraceSource_Status(dmSrcAddress);

        // The register is read a second time rather than reusing dmSrcData. ANDing with the
        // inverted mask leaves every bit outside the mask as it was.
        long result = readMemWord(address) & ~BIT_MASKS[b];

        writeMemWord(address, result);

        readNotificationManager.notify(address);
        
        dmDestAddress = address;
        dmDestData = result;
        
        setTraceDestination_Status(dmDestAddress);
    }
}
