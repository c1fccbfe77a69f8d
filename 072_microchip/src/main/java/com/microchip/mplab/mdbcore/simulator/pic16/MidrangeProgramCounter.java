/*
 * Holds the simulated program counter and keeps PCL and PCLATH in step with it. setPC wraps the
 * new value modulo maxPC and writes its low byte to PCL without notification. An observer on PCL
 * rebuilds the PC from PCLATH and PCL when PCL changes internally, and reloads PCLATH from the PC
 * when PCL is read. The updating flag stops the observer from reacting to this class's own writes.
 * init must run before setPC, because setPC uses PCL and maxPC.
 */
package com.microchip.mplab.mdbcore.simulator.pic16;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * ProgramCounter
 *
 * Helper class that encapsulates the PC and keeps PCL/PCLATH in step with it.
 */
public class MidrangeProgramCounter {
    
    protected SimulatorDataStore dataStore;
    protected SFR PCL = null;
    protected SFR PCLATH = null;
    protected ProcessorMidRange processor;
    
    /**
     * Kept within 0 up to maxPC minus one by setPC.
     */
    protected long pc;
    protected long maxPC;
    protected long pcInc;
    
    protected PCLObserver pclObserver = new PCLObserver();
    /**
     * True while this class writes registers, so that PCLObserver ignores those events.
     */
    protected boolean updating = false;

    
    public MidrangeProgramCounter() {
        dataStore = null;
        pc=0;
    }
    
    public void init(SimulatorDataStore DS) {
        
        dataStore = DS;
        
        pcInc = dataStore.getProgInc();
        maxPC = dataStore.getMaxPC();
        processor = (ProcessorMidRange)dataStore.getProcessor();
        
        SFRSet sfrSet = processor.getSFRSet();        
        PCL = sfrSet.getSFR("PCL");
        PCLATH = sfrSet.getSFR("PCLATH");

        if (PCL != null) {
            PCL.addObserver(pclObserver,
                    SFR.SFRObserver.SFRObserverType.BOTH
            );
        }

        pc = 0;
    }
    
    public long getPC() { return pc; }
        
    /**
     * Wraps to zero at maxPC. Example: pcInc 1, maxPC 0x2000 and pc 0x1FFF give 0.
     */
    public long getNextPC() {
        
        long nextPC = pc + pcInc;
        
        if(nextPC >= maxPC) {
            nextPC = 0;
        }
        
        return nextPC;
    }
    
    public void setPC(long newPC) {
        
        // Example: newPC 0x2005 with maxPC 0x2000 gives pc 0x5, and PCL gets 0x05.
        pc = newPC % maxPC;
        updating = true;
        PCL.writeWithoutNotify(pc & 0xFF);        
        updating = false;            
        updating = true;
        if( processor.getIsCooper()) {
        }
        updating = false;

    }
    
    public void incPC() {
        long newPC;
        
        newPC = pc + pcInc;
        
        if(newPC >= maxPC) {
            newPC = 0;
        }
        
        
        setPC(newPC);
    }
    
    protected class PCLObserver implements SFR.SFRObserver {        
        
        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if(updating == false) {
                if( (event == SFREvent.SFR_CHANGED) && (source == SFREventSource.INTERNAL)) {
                    // Change PC
                    if( processor.getIsCooper()) {
                        // Cooper parts take six PCLATH bits and other parts take five. Example:
                        // PCLATH 0x25 and PCL 0x10 give 0x2510 on Cooper and 0x510 otherwise.
                        setPC(((PCLATH.read() & 0x3F) << 8) | (PCL.read() & 0xFF));
                    } else {
                        setPC(((PCLATH.read() & 0x1F) << 8) | (PCL.read() & 0xFF));
                    }                    
                } else if( (event == SFREvent.SFR_READ) ) {
                    // On a PCL read, PCLATH is loaded with the PC's high byte, masked to five bits
                    // except on Cooper parts.
                    updating = true;
                    if( processor.getIsCooper()) {
                        PCLATH.writeWithoutNotify((pc>>8) & 0xFF);
                    } else {
                        PCLATH.writeWithoutNotify((pc>>8) & 0x1F);
                    }                    
                    updating = false;
                }
            }
        }         
    }
}
