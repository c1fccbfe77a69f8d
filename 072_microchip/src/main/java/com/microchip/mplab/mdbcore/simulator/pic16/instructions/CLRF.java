/*
 * Writes 0 to the file register at f and updates status as for a zero result. That address and
 * value are recorded as the trace destination.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.MidrangeInstruction;

public class CLRF extends MidrangeInstruction {

    public CLRF(SimulatorDataStore DS){
       super(DS);
       statusAffected = 0x04L;
    }

    @Override
    public void execute(DisAsm.Instruction instruction){

    	long address = getActualAddress((instruction.operands.get("f").longValue()));

    	writeMemWord(address, 0x00L);

    	updateStatus(0L);

        dmDestAddress = address;
        dmDestData = 0x00L;
    }
}
