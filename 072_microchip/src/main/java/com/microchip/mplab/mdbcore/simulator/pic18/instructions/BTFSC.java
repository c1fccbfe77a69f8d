/*
 * Reads the file register from f and a, records it as the trace source, and when bit b is clear
 * moves the program counter to progCounter.getNextPC() and adds one cycle.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;

public class BTFSC extends PIC18Instruction {

    public BTFSC(SimulatorDataStore DS){
        super(DS);
    }

    public void execute(DisAsm.Instruction instruction) {
    	long testAddress;
    	long testValue;
    	
        testAddress = getActualAddress(instruction.operands.get("f"), instruction.operands.get("a"));
        
        testValue = readFileMemWord(testAddress);
		dmSrcAddress = testAddress;
        dmSrcData = testValue;
        this.setTraceSource_Status(testAddress);

        // b indexes BIT_MASKS directly. A set bit leaves the program counter alone and adds no
        // cycle.
        if ((testValue & (BIT_MASKS[instruction.operands.get("b")])) == 0) {
            progCounter.setPC(progCounter.getNextPC());
            processor.requestExtraCycles(1);
        }
    }

}
