/*
 * Keeps mirrored SFR words in step: when one address of a mirror group changes in SFR memory, the
 * new value is copied to the group's other addresses. init builds one Monitor per mirrored word
 * from the data store's Mirror ranges, maps each address to its Monitor and attaches each Monitor
 * to the memory as an observer. shortCircuitUpdate lets a caller hand a memory event straight to
 * the affected Monitors instead of going through the observer path. deInit detaches the Monitors,
 * and init must run before the other two because it sets the memory and word sizes they use.
 */
package com.microchip.mplab.mdbcore.simulator;

import com.microchip.crownking.Pair;
import com.microchip.crownking.edc.Mirror;
import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.util.observers.Observer;
import com.microchip.mplab.util.observers.Subject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MirrorMonitor
{
    Memory fileMem = null;
    /**
     * Blocks shortCircuitUpdate from re-entering while it dispatches; it is separate from each
     * Monitor's own flag.
     */
    boolean inUpdate = false;
    ArrayList<Monitor> monitors = new ArrayList();
    /**
     * Maps each address to its Monitor and is filled in init; shortCircuitUpdate finds the
     * monitors an event touches by probing each word address here.
     */
    Map<Long, Monitor> monitorMap = new HashMap<Long, Monitor>();
    /**
     * Reused across calls and cleared at the start of each one; being a set, a monitor hit by
     * several addresses of one event is updated once.
     */
    Set<Monitor> monitorsToUpdate = new HashSet<Monitor>();
    SimulatorDataStore dataStore = null;
    ArrayList<Long> tempAddresses = null;
    Monitor tempMonitor = null;
    /**
     * Address step between words and bytes per word, both read from the SFR memory model in init.
     */
    int wordInc = 0;
    int wordSize = 0;
    
    /**
     * One group of addresses that must hold the same word value, one taken from each range of a
     * Mirror.
     */
    protected class Monitor implements Observer
    {
        protected ArrayList<Long> addresses = new ArrayList();
        /**
         * Set while this monitor writes its copies, so an event raised by those writes is ignored
         * here.
         */
        protected boolean inUpdate = false;
        
        protected ArrayList<MemoryRange> memRanges = new ArrayList();
        
        
        /**
         * Detaches with the same range list that was given to Attach, then drops both lists, so
         * the monitor cannot take addresses afterwards.
         */
        public void deInit()
        {
            ((Subject)fileMem).Detach(this, memRanges);
            memRanges.clear();
            addresses.clear();
            memRanges = null;
            addresses = null;
        }
        
        public void addAddress(long address)
        {
            addresses.add(address);
        }
        
        /**
         * Call after all addresses are added: it builds one word-sized range per address and
         * attaches with them, so addresses added later are not watched.
         */
        public void begin()
        {
            memRanges = new ArrayList();
            
            for(Long a : addresses)
            {
                memRanges.add(new MemoryRange(wordSize, wordInc, a, wordSize));
            }
            
            ((Subject)fileMem).Attach(this, memRanges);
        }
        
        public ArrayList<Long> getAddresses()
        {
            return addresses;
        }
        
        // Copies a changed value at one mirrored address to all the other addresses of this monitor
        @Override
        public void Update(Object o)
        {
            if(!inUpdate)
            {
                MemoryEvent event = (MemoryEvent)o;
                
                if(event.EventType() == MemoryEvent.EVENTS.MEMORY_CHANGED)
                {
                    if(event.HasAddresses())
                    {
                        SFRSet sfrSet = dataStore.getProcessor().getSFRSet();
                        SFR tempSFR = null;
                        
                        for(MemoryRange range : event.AffectedAddresses())
                        {
                            long start = range.Address();
                            // Exclusive end of the event range; e.g. address 0x100, size 4, word
                            // size 2 and increment 2 give 0x104, which covers 0x100 and 0x102.
                            long end = start + ((range.Size() / range.WordSize()) * range.WordIncrement());
                            
                            for(Long address : addresses)
                            {
                                if(address >= start && address < end)
                                {
                                    inUpdate = true;
                            
                                    // Reads the changed word once; every copy below receives this
                                    // value.
                                    long newValue = fileMem.ReadWord(address);
                                    
                                    tempSFR = sfrSet.getSFR(address);
                                    
                                    long sfrAddress = Long.MAX_VALUE;
                                    
                                    if(tempSFR != null)
                                    {
                                        sfrAddress = tempSFR.getAddress();
                                    }
                                    
                                    for(Long address2 : addresses)
                                    {
                                        if(address2 != address)
                                        {
                                            // When the SFR found for the changed address sits at
                                            // this target address, the value goes through
                                            // writeWithoutNotify; otherwise memory is written only
                                            // when it differs, which avoids redundant writes and
                                            // the events they raise.
                                            if(tempSFR != null && sfrAddress == address2)
                                            {
                                                tempSFR.writeWithoutNotify(newValue);
                                            }
                                            else
                                            {
                                                if(fileMem.ReadWord(address2) != newValue)
                                                {
                                                    fileMem.WriteWord(address2, newValue);
                                                }
                                            }
                                        }
                                    }
                                    
                                    inUpdate = false;
                                    
                                    // Returns after the first matching address, so one event
                                    // yields one copy pass even when it covers several of this
                                    // monitor's addresses.
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Scratch bounds of the range being scanned in shortCircuitUpdate.
     */
    private long end;
    private long start;

    public MirrorMonitor()
    {
        ;
    }
    
    /**
     * Detaches every monitor from the memory, then drops the monitor list and the memory
     * reference.
     */
    public void deInit()
    {
        for(Monitor monitor : monitors)
        {
            monitor.deInit();
        }
        
        monitors.clear();
        monitors = null;
        fileMem = null;
    }
    
    public void init(SimulatorDataStore dataStore)
    {
        List<Mirror> mirrors = dataStore.getMirrors();
        Monitor monitor = null;
        int numMirrors = 0;
        int r = 0;
        List<Pair<Long, Long>> ranges = null;
        Pair<Long, Long> firstRange = null;
        this.dataStore = dataStore;
        
        fileMem = dataStore.getSFRMemory();
        
        wordInc = fileMem.GetMemoryModel().WordIncrement();
        wordSize = fileMem.GetMemoryModel().WordSize();
        
        if(mirrors != null && mirrors.size() > 0)
        {
            for(Mirror mirror : mirrors)
            {
                ranges = mirror.getRanges();
                // Only the first range sets the group count; the other ranges supply only their
                // start addresses.
                firstRange = ranges.get(0);
                // Counts the words in the first range; e.g. first 0x100, second 0x108 and wordInc
                // 2 give 4 monitors, the m-th holding each range's start plus m*2.
                numMirrors = (int)((firstRange.second - firstRange.first) / wordInc);
            
                for(int m = 0; m < numMirrors; m++)
                {
                    monitor = new Monitor();

                    for(Pair<Long, Long> range : ranges)
                    {
                        monitor.addAddress(range.first + (m * wordInc));
                        
                        // An address listed in two mirrors maps to the later monitor, since put
                        // replaces the earlier entry.
                        monitorMap.put(range.first + (m * wordInc), monitor);
                    }

                    // Attaches only now, after every range has added its address to this monitor.
                    monitor.begin();
                
                    monitors.add(monitor);
                }
            }
        }
    }
    
    public void shortCircuitUpdate(MemoryEvent me)
    {
        if(!inUpdate)
        {
            inUpdate = true;
            
            if(!monitorsToUpdate.isEmpty()) monitorsToUpdate.clear();
            
            if(!monitorMap.isEmpty() && me.HasAddresses())
            {
                for(MemoryRange range : me.AffectedAddresses())
                {
                    start = range.Address();
                    // Uses the memory model's word size and increment, not those of the event
                    // range, to step through every word address the range covers.
                    end = start + ((range.Size() / wordSize) * wordInc);
                    
                    
                    for(long a = start; a < end; a += wordInc)
                    {
                        tempMonitor = monitorMap.get(a);
                    
                        if(tempMonitor != null)
                        {
                            monitorsToUpdate.add(tempMonitor);
                        }
                    }
                }
            }
            
            if(!monitorsToUpdate.isEmpty())
            {
                // Hands the original event to each monitor; its Update finds the changed address
                // and copies it, and its own inUpdate check still applies.
                for(Monitor monitor : monitorsToUpdate)
                {
                    monitor.Update(me);
                }
            }

            inUpdate = false;
        }
        
    }
}
