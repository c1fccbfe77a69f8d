/*
 * Simulates a 16-entry return-address stack whose pointer is the STKPTR register, with 31 meaning
 * empty, and whose entries sit in a separate stack memory. push and pop move the pointer and
 * mirror the top entry into TOSH and TOSL. On overflow or underflow they set a PCON flag or, when
 * the STVREN configuration field is nonzero, report a stack error and reset the processor. An
 * observer keeps memory and registers in step when STKPTR, TOSH or TOSL is changed from outside.
 * init must run before push, pop or reset.
 */
package com.microchip.mplab.mdbcore.simulator.pic16;

import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.simulator.Config;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.ProcessorDefault;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class CooperStack implements PIC16Stack {
    private SimulatorDataStore dataStore;
    private SFR STKPTR;
    private SFR TOSH;
    private SFR TOSL;
    private final long emptyStackPointer = 31;
    private final long STACK_SIZE = 16;
    private Memory stackMem;
    private SFR PCON;
    private Config STVREN;
    /**
     * This flag is cleared at the start of each push and set only when that push overflowed with
     * STVREN enabled, so isOverFlowReset describes the latest push.
     */
    protected boolean overFlowReset;
    private SFR.SFRObserver controlObserver = new CooperStackSFRObserver();
    /**
     * updateSFR stops the observer from reacting to its own writes, and accessStack is false
     * during push and pop so that their register writes are not treated as outside edits.
     */
    private boolean updateSFR = false;
    private boolean accessStack = true;

    public CooperStack(){
        dataStore = null;
    }
    public void init(SimulatorDataStore DS){
        dataStore = DS;
        stackMem = dataStore.getStackMemory();
        STKPTR = dataStore.getProcessor().getSFRSet().getSFR("STKPTR");
        TOSH = dataStore.getProcessor().getSFRSet().getSFR("TOSH");
        TOSL = dataStore.getProcessor().getSFRSet().getSFR("TOSL");
        PCON = dataStore.getProcessor().getSFRSet().getSFR("PCON");
        STVREN = new Config(dataStore, dataStore.getConfigField("STVREN"));
        STKPTR.addObserver(controlObserver);
        TOSH.addObserver(controlObserver);
        TOSL.addObserver(controlObserver);
        reset();
    }

    public void push(long address) {
        accessStack = false;
        long currentStack = STKPTR.read();
        // From empty (31), the first push lands at 0; from 15, the next push reaches 16, one past
        // the last slot.
        if(currentStack == 31){
            currentStack = 0;
        }else{
            currentStack += 1;
        }
        overFlowReset = false;
        if(STVREN.get() == 0){ // STVREN is not enabled
            if(currentStack == 16){
                PCON.setFieldValue("STKOVF", 1);
            }
            STKPTR.write(currentStack);
            // For address 0x1234, TOSH gets 0x12 and TOSL gets 0x34. This branch keeps only bits 8
            // to 14 for TOSH, and it masks the slot to 0 to 15, so an overflowing push to 16
            // writes slot 0.
            TOSH.write((address&0x7f00)>>8);
            TOSL.write(address&0xff);
            stackMem.WriteWord(currentStack&0xf, address);
        }else{
            if(currentStack == 16){
                dataStore.getProcessor().notifyObservers(Processor.ProcessorObserver.ProcessorEvent.STACK_ERROR, STKPTR);
                ((ProcessorDefault)dataStore.getProcessor()).resetMCLR();
                overFlowReset = true;
                STKPTR.write(31);
                TOSH.write(0);
                TOSL.write(0);
                PCON.setFieldValue("STKOVF", 1);
            }else{
                STKPTR.write(currentStack);
                TOSH.write((address&0xff00)>>8);
                TOSL.write(address&0xff);
                stackMem.WriteWord(currentStack, address);
            }
        }
        accessStack = true;
    }

    public long pop() {
        accessStack = false;
        long currentStack = STKPTR.read();
        // The entry is read before the pointer changes, so the current top is returned; an empty
        // stack returns 0.
        long result = stackMem.ReadWord(currentStack);
        if(currentStack == 31){
            result = 0;
        }

        if(STVREN.get() == 0){ // STVREN is not enabled            
            if(currentStack == 0){
                currentStack = 31;
                TOSH.write(0);
                TOSL.write(0);
            }else if(currentStack == 31){ // Stack Underflow
                PCON.setFieldValue("STKUNF", 1);
            }else{
                currentStack -= 1;
                TOSH.write((stackMem.ReadWord(currentStack)&0x7f00)>>8);
                TOSL.write(stackMem.ReadWord(currentStack)&0xff);
            }
            STKPTR.write(currentStack);
        }else{ // Stack Reset is Enabled
            if(currentStack == 0){
                currentStack = 31;
                TOSH.write(0);
                TOSL.write(0);
            }else if(currentStack == 31){ // Stack Reset
                dataStore.getProcessor().notifyObservers(Processor.ProcessorObserver.ProcessorEvent.STACK_ERROR, STKPTR);
                PCON.setFieldValue("STKUNF", 1);
                ((ProcessorDefault)dataStore.getProcessor()).resetMCLR();
                TOSH.write(0);
                TOSL.write(0);
            }else{
                currentStack -= 1;
                TOSH.write((stackMem.ReadWord(currentStack)&0x7f00)>>8);
                TOSL.write(stackMem.ReadWord(currentStack)&0xff);
            }
            STKPTR.write(currentStack);
        }
        accessStack = true;
        return result;
    }

    public void reset() {
        STKPTR.write(31);
        if(stackMem != null) stackMem.Clear();
    }
    public boolean isOverFlowReset(){
        return overFlowReset;
    }


    protected class CooperStackSFRObserver implements SFR.SFRObserver {
        public void update(SFR generator, SFRObserver.SFREvent event, SFRObserver.SFREventSource source) {
            // The observer acts only on changed events raised outside push and pop. updateSFR is
            // set first because the TOSH and TOSL writes below fire this observer again.
            if((!updateSFR) && (accessStack) && (event == SFRObserver.SFREvent.SFR_CHANGED)){
            updateSFR = true;
            // A new pointer value reloads TOSH and TOSL from the entry it now points to.
            if(generator.getName().equalsIgnoreCase("STKPTR")){
                TOSH.write((stackMem.ReadWord(STKPTR.read())&0x7f00)>>8);
                TOSL.write(stackMem.ReadWord(STKPTR.read())&0xff);
            }
            // An edit to either top-of-stack register stores TOSH * 256 + TOSL back into the slot
            // at the current pointer.
            if(generator.getName().equalsIgnoreCase("TOSH") || generator.getName().equalsIgnoreCase("TOSL")){
                long address = TOSL.read()+(TOSH.read() << 8);
                stackMem.WriteWord(STKPTR.read(), address);
            }
            updateSFR = false;
        }

        }
    }
}
