/*
 * Models the hardware return stack as slots in stack memory, indexed by the STKPTR register. The
 * stack is two deep, or four on the enhanced baseline families. init must run before push or pop,
 * and it empties the stack.
 */
package com.microchip.mplab.mdbcore.simulator.baseline;

import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.simulator.NMMR;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class BaselineStack {

    protected SimulatorDataStore dataStore;
    /**
     * Set to 4 in init for BASELINEENHANCED and BASELINEENHANCEDPP devices.
     */
    protected int STACK_SIZE = 2;
    protected NMMR nmmrSTKPTR;
    protected Memory stackMem;
    protected final String NMMR_STKPTR = "STKPTR";
    protected ProcessorBaseline processor = null;

    public BaselineStack() {
	dataStore = null;
    }

    public void init(SimulatorDataStore DS) {
	dataStore = DS;

	processor = (ProcessorBaseline) dataStore.getProcessor();
	if (dataStore.getDeviceFamily().equals(SimulatorDataStore.FamilyType.BASELINEENHANCED) || dataStore.getDeviceFamily().equals(SimulatorDataStore.FamilyType.BASELINEENHANCEDPP)) {
	    STACK_SIZE = 4;
	}
	stackMem = dataStore.getStackMemory();
	nmmrSTKPTR = processor.getNMMRSet().getNMMR(NMMR_STKPTR);
	reset();
    }

    public void reset() {
	nmmrSTKPTR.write(0);	
    }

    public void push(long address) {
	// The address goes into the current slot before the pointer moves. Past STACK_SIZE, a stack
	// error is reported and the pointer wraps to 1. With size 2, the third push leaves the pointer
	// at 1.
	long currentStack = nmmrSTKPTR.read();
	stackMem.WriteWord(currentStack, address);
	if (currentStack < STACK_SIZE) {
	    nmmrSTKPTR.write(currentStack + 1);
	} else {
	    processor.notifyObservers(Processor.ProcessorObserver.ProcessorEvent.STACK_ERROR, this.nmmrSTKPTR);
	    nmmrSTKPTR.write(1);
	}
    }

    public long pop() {
	long currentStack = nmmrSTKPTR.read();
	// Popping an empty stack reports a stack error and returns slot 0, with the pointer left at 0.
	if (currentStack > 0)
	    --currentStack;
        else {
        	processor.notifyObservers(Processor.ProcessorObserver.ProcessorEvent.STACK_ERROR,this.nmmrSTKPTR);
        }
	nmmrSTKPTR.write(currentStack);
	return stackMem.ReadWord(currentStack);
    }
}
