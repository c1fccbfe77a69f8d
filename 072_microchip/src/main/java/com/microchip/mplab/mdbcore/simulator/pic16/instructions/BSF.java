/*
 * ORs BIT_MASKS[b] into the file register at f, writes it back and reports the read. That address
 * is recorded as both trace source and destination.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.MidrangeInstruction;

public class BSF extends MidrangeInstruction {

    public BSF(SimulatorDataStore DS){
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

        // The register is read again rather than reusing dmSrcData. Bits that are already set stay
        // set, so repeating the instruction on one bit writes the same value.
        long result = readMemWord(address) | BIT_MASKS[b];

    	writeMemWord(address, result);

        readNotificationManager.notify(address);

        dmDestAddress = address;
        dmDestData = result;
        setTraceDestination_Status(address);



    }
}
