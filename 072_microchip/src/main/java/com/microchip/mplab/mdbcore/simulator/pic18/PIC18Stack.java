package com.microchip.mplab.mdbcore.simulator.pic18;

import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.simulator.Config;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.ProcessorDefault;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/*******************************************************************************
 * This is the Stack for PIC18 devices.  It includes the memory pointed to by 
 * the Stack Pointer, the Stack Pointer itself ("STKPTR"), and the three 
 * "Top-of-Stack" registers that provide the next value to pop off of the stack 
 * ("TOSL", "TOSH", and "TOSU").
 *
 */
public class PIC18Stack {
    // String constants
    protected final String SFR_STKPTR = "STKPTR";
    protected final String FIELD_STKPTR = "STKPTR";
    /**
     * Not final: devices whose STKPTR has an STKOVF field use that name for the full flag instead.
     */
    protected       String FIELD_STKFUL = "STKFUL";
    protected final String FIELD_STKUNF = "STKUNF";
    
    // maximum allowed stack value
    protected final long MAX_STACK = 31;

    // pointers to the locations in the datastore
    protected SimulatorDataStore dataStore = null;
    protected Memory stackMem;
    protected SFR sfrSTKPTR;
    protected SFR sfrTOSL;
    protected SFR sfrTOSH;
    protected SFR sfrTOSU;
    protected Config configSTVR;
    
    // triggers for overflow/underflow resets
    protected boolean overFlowReset;
    protected boolean underFlowReset;

    
    /***************************************/
    /**
     * Initialize the data members of this stack.
     * @param DS
     */
    public void init (SimulatorDataStore DS){
        // save the datastore
        dataStore = DS;
        stackMem = dataStore.getStackMemory();
        
        // get the SFRs
        sfrSTKPTR = dataStore.getProcessor().getSFRSet().getSFR(SFR_STKPTR);
        sfrTOSL = dataStore.getProcessor().getSFRSet().getSFR("TOSL");
        sfrTOSH = dataStore.getProcessor().getSFRSet().getSFR("TOSH");
        sfrTOSU = dataStore.getProcessor().getSFRSet().getSFR("TOSU");
        
        // get the overflow field
        if (sfrSTKPTR.hasField("STKOVF")) FIELD_STKFUL = "STKOVF";
        
        // get whether stack overflow/underflow causes a reset
        if (dataStore.getConfigField("STVR") != null)  configSTVR = new Config(dataStore,dataStore.getConfigField("STVR"));
        if (dataStore.getConfigField("STVREN") != null) configSTVR = new Config(dataStore,dataStore.getConfigField("STVREN"));

        // reset the stack
        reset();
    }

    
    /***************************************/
    public void reset(){
        // reset the stack pointer
        sfrSTKPTR.write(0);
        sfrTOSL.write(0);
        sfrTOSH.write(0);
        sfrTOSU.write(0);
    }

    
    /***************************************/
    /**
     * Push an address onto the Stack.
     * @param address
     */
    public void push(long address){
        // push a new address onto the stack
        
        // read the stack pointer
        long curStack = sfrSTKPTR.getFieldValue(FIELD_STKPTR);
        
        // possible stack overflow
        if (   dataStore.getAssembly().GetDeviceName().equalsIgnoreCase("PIC18C658")
            || dataStore.getAssembly().GetDeviceName().equalsIgnoreCase("PIC18C858")
            || dataStore.getAssembly().GetDeviceName().equalsIgnoreCase("PIC18F248")
            || dataStore.getAssembly().GetDeviceName().equalsIgnoreCase("PIC18F258")
            || dataStore.getAssembly().GetDeviceName().equalsIgnoreCase("PIC18F448")
            || dataStore.getAssembly().GetDeviceName().equalsIgnoreCase("PIC18F458")
            ){
            // stack can overflow: no Stack Valid Bit
            // write the return PC value in [stack]
            stackMem.WriteWord(curStack, address);
            // save this return address in the T0S registers
            sfrTOSL.write(address & 0xFF);
            sfrTOSH.write((address>>8) & 0xFF);
            // TOSU keeps 5 bits, so stored return addresses are at most 21 bits wide.
            sfrTOSU.write((address>>16) & 0x1F);
        } else {
            // Stack sets Stack Full bit instead of overflowing
            if (curStack < MAX_STACK) {
                // write the return PC value in [stack]
                stackMem.WriteWord(curStack, address);
                // save this return address in the T0S registers
                sfrTOSL.write(address & 0xFF);
                sfrTOSH.write((address>>8) & 0xFF);
                sfrTOSU.write((address>>16) & 0x1F);
            }
        }
        
        // increment the stack pointer
        overFlowReset = false;
        curStack++;
        // The pointer stops at 31; e.g. at 30 a push stores the address, the pointer moves to 31
        // and STKFUL/STKOVF is set.
        if (curStack <= MAX_STACK) {
            sfrSTKPTR.setFieldValue(FIELD_STKPTR, curStack);
        }
        if (curStack >= MAX_STACK) {
            // stack overflow:
            // notify that something bad happened
            dataStore.getProcessor().notifyObservers(Processor.ProcessorObserver.ProcessorEvent.STACK_ERROR, sfrSTKPTR);
            // for some devices: the STVREN/STVR bit causes a reset
            if (configSTVR.get() == 1) {
                ((ProcessorDefault)(dataStore.getProcessor())).resetMCLR();
                overFlowReset = true;
            }
            sfrSTKPTR.privilegedSetFieldValue(FIELD_STKFUL, 1);
        }
    }
    
    
    /***************************************/
    /**
     * Pop an address off of the Stack.
     * @return the popped address
     */
    public long pop(){
        // pop an address off the stack
        // decrement the stack pointer (if possible)
        long curStack = sfrSTKPTR.getFieldValue(FIELD_STKPTR);
        underFlowReset = false;
        // At 0 the pointer stays 0, STKUNF is set and the value returned is whatever TOS holds.
        if (curStack > 0){
            curStack = curStack - 1;
        } else {
            // stack underflow:
            // notify that something bad happened
            dataStore.getProcessor().notifyObservers(Processor.ProcessorObserver.ProcessorEvent.STACK_ERROR, sfrSTKPTR);
            // for some devices: the STVREN/STVR bit causes a reset
            if (configSTVR.get() == 1) {
                ((ProcessorDefault)(dataStore.getProcessor())).resetMCLR();
                underFlowReset = true;
            }
            sfrSTKPTR.privilegedSetFieldValue(FIELD_STKUNF,1);
        }
        sfrSTKPTR.setFieldValue(FIELD_STKPTR, curStack);
        
        // read the specific value to pop
        // these will now contain the desired Top-of-Stack
        long retVal = 0L;
        // The TOS registers hold the entry being popped; they are read before being reloaded
        // below.
        retVal = ((sfrTOSU.read() & 0x1F)<<16) 
                | ((sfrTOSH.read() & 0xFF)<<8) 
                | (sfrTOSL.read() & 0xFF);

        // now we have to update all of the T0S SFRs with the next value:
        // read this next value (if it is there)
        long curVal = 0L; 
        // TOS is refilled with the entry below the new pointer, or 0 when the stack is now empty;
        // e.g. popping from 2 returns slot 1 and loads slot 0.
        if (curStack > 0){
            curVal = stackMem.ReadWord(curStack-1);
        }
        // and store this in the T0S registers for next time
        sfrTOSL.write(curVal & 0xFF);
        sfrTOSH.write((curVal>>8) & 0xFF);
        sfrTOSU.write((curVal>>16) & 0x1F);
        
        return retVal;
    }
    

    public boolean isOverFlowReset () {return overFlowReset;}
    public boolean isUnderFlowReset () {return underFlowReset;}
}
