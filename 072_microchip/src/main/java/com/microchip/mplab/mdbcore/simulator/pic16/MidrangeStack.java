/*
 * Models the return-address stack in the data store's stack memory, indexed by the STKPTR
 * register, which is an SFR on Cooper parts and an NMMR otherwise. push writes at the pointer and
 * then increments it, and pop decrements the pointer and then reads. init must run first; it sets
 * the depth and resets STKPTR to 0.
 */
package com.microchip.mplab.mdbcore.simulator.pic16;

import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.Register;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class MidrangeStack implements PIC16Stack {
    
    protected SimulatorDataStore dataStore;
    
    /**
     * Depth of the stack, raised to 16 on Cooper parts.
     */
    protected int STACK_SIZE = 8;
    
    protected Register nmmrSTKPTR;
    
    protected Memory stackMem;
    
    protected final String NMMR_STKPTR = "STKPTR";
    
    protected ProcessorMidRange processor = null;
    
    public MidrangeStack() {
        dataStore = null;
    }
    
    @Override
    public void init(SimulatorDataStore DS) {
        
        dataStore = DS;
        processor = (ProcessorMidRange)DS.getProcessor();
        if (processor.getIsCooper())
            STACK_SIZE = 16;
        stackMem = dataStore.getStackMemory();
        if( processor.getIsCooper()) {
            nmmrSTKPTR = (Register)dataStore.getProcessor().getSFRSet().getSFR("STKPTR");
        } else {
            nmmrSTKPTR = (Register)dataStore.getProcessor().getNMMRSet().getNMMR(NMMR_STKPTR);
        }
        reset();
    }
    
    @Override
    public void reset() {
        // set STKPTR to 0 on reset
        nmmrSTKPTR.write(0);
    }

    @Override
    public void push(long address) {
        // Example: with STKPTR 3, the address is written at slot 3 and STKPTR becomes 4.
        long currentStack = nmmrSTKPTR.read();
        
        stackMem.WriteWord(currentStack, address);
        
        // Example with depth 8 and STKPTR 8: the word goes to slot 8, STACK_ERROR is raised and
        // STKPTR becomes 1.
        if(currentStack < STACK_SIZE) {
            currentStack = currentStack + 1;
            nmmrSTKPTR.write(currentStack);
        } else {
            processor.notifyObservers(Processor.ProcessorObserver.ProcessorEvent.STACK_ERROR, nmmrSTKPTR);
            nmmrSTKPTR.write(1);
        }
    }

    @Override
    public long pop() {
        long currentStack = nmmrSTKPTR.read();
        // With STKPTR 0, STACK_ERROR is raised, the pointer stays 0 and slot 0 is returned.
        if( currentStack > 0) {
            currentStack = currentStack - 1;
        } else {
            processor.notifyObservers(Processor.ProcessorObserver.ProcessorEvent.STACK_ERROR, nmmrSTKPTR);
        }
        nmmrSTKPTR.write(currentStack);
        
        return stackMem.ReadWord(currentStack);
    }
    
}
