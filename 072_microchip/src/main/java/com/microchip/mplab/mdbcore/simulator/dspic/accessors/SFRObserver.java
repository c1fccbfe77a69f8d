/*
 * Binds an observer to one named special function register of the simulated 16-bit processor and
 * gives subclasses word, byte and field access to that register. The constructor caches the data
 * store, its SFR memory, a memory-changed event and the processor. A subclass must call initSFR
 * before any helper, because every helper goes through the sfr field, which stays null until then.
 * Subclasses supply update, which receives the generating register, the event and its source.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.accessors;

import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.Processor16Bits;

/**
 * Base class for observers of a single SFR of the processor
 */
abstract class SFRObserver implements SFR.SFRObserver {

    protected SimulatorDataStore dataStore = null;
    protected Processor16Bits processor = null;
    protected Memory fileMem = null;
    protected MemoryEvent memoryEvent = null;
    protected SFR sfr = null;

    public SFRObserver(SimulatorDataStore DS) {
        dataStore = DS;
        fileMem = dataStore.getSFRMemory();
        memoryEvent = new MemoryEvent(MemoryEvent.EVENTS.MEMORY_CHANGED, this);
        // The store's processor must be a Processor16Bits, or this cast throws ClassCastException.
        processor = (Processor16Bits) dataStore.getProcessor();
    }

    protected void initSFR(String sfrName) {
        SFRSet sfrSet = processor.getSFRSet();
        sfr = sfrSet.getSFR(sfrName);
        // The assert only runs with assertions enabled; otherwise an unknown name leaves sfr null
        // and the first helper call fails.
        assert (sfr != null);
    }

    protected long GetWord() {
        return sfr.read();
    }

    protected long GetByte() {
        // Keeps only the low eight bits; for example, a register value of 0x1234 gives 0x34.
        return sfr.read() & 0xFF;
    }

    protected void SetWord(long val) {
        sfr.privilegedWriteWithoutNotify(val);
    }

    protected boolean HasField(String name) {

        SimulatorDataStore.SFRDesc sfrDesc = sfr.getDesc();
        // Linear, case-insensitive scan over the field descriptors; a register with no fields
        // gives false.
        for (int f = 0; f < sfrDesc.getNumFields(); f++) {

            SimulatorDataStore.SFRFieldDesc sfrFieldDesc = sfrDesc.getField(f);
            if (sfrFieldDesc.getName().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Will be overridden in subclass
     */
    @Override
    public abstract void update(SFR generator, SFREvent event, SFREventSource source);
}
