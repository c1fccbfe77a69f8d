package com.microchip.mplab.mdbcore.memory.memories;

import com.microchip.mplab.mdbcore.memory.ComponentMemory;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.mdbcore.memory.VirtualMemory;
import com.microchip.mplab.util.observers.Observer;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A composite memory model
 * @see MemoryModel
 */
public class MCCompositeMemory extends MCBaseCompositeMemory {
    /**
     * Constructs a composite memory object containing component memories corresponding to the set of
     * objects given in the MemoryRange Collection. All memory objects have the initialization value
     * pointed to by initval.
     * @param wordsize The natural wordsize for this family in bytes
     * @param wordinc The word address increment for this family
     * @param initval The initialization pattern for this memory
     * @param components A Collection of MemoryRange's defining the areas of memory in this composite
     * @param model The MemoryModel type for this composite memory
     */
    public MCCompositeMemory(int wordsize, int wordinc, byte[] initval, final Collection<MemoryRange> components,
                             MemoryModel model) {
        super(wordsize, wordinc, model);
        for (MemoryRange mr : components) {
            MCComponentMemory mem = new MCComponentMemory(wordsize, wordinc, mr.Address(), mr.Size(), initval);
            // The composite observes every component with no range set, so it hears about every
            // change in them.
            mem.Attach(this, null);
        mem.model = model;
            this.memories.add(mem);
        }
    }

    /**
     * Like the constructor above, with one initialization value per range, taken in order.
     */
    public MCCompositeMemory(int wordsize, int wordinc, Collection<byte[]> initvals, final Collection<MemoryRange> components,
                             MemoryModel model) {
        super(wordsize, wordinc, model);
        Iterator<byte[]> i = initvals.iterator();
        for (MemoryRange mr : components) {
            MCComponentMemory mem = new MCComponentMemory(wordsize, wordinc, mr.Address(), mr.Size(), i.next());
            mem.Attach(this, null);
            mem.model = model;
            this.memories.add(mem);
        }
    }

    /**
     * Constructs a composite memory object from an existing memory. 
     * @param wordsize The natural family wordsize in bytes
     * @param wordinc The word address increment for this family
     * @param base The source ComponentMemory
     * @param model The MemoryModel type for this composite memory
     */
    public MCCompositeMemory(int wordsize, int wordinc, ComponentMemory base, MemoryModel model) {
        super(wordsize, wordinc, model);
        // The single component shares the base memory's buffer.
        MCComponentMemory mem = new MCComponentMemory(wordsize, wordinc, base);
        mem.Attach(this, null);
        mem.model = model;
        this.memories.add(mem);
    }

    /**
     * Returns the VirtualMemory interface to the emulated memory for this MCCompositeMemory
     * @return The VirtualMemory interface for this memory
     * @see VirtualMemory
     */
    VirtualMemory GetVirtualMemory() {
        return this.emumem;
    }

    /**
     * Returns the PhysicalMemory interface to the emulated memory for this MCCompositeMemory
     * @return The PhysicalMemory interface for this memory
     * @see PhysicalMemory
     */
    PhysicalMemory GetPhysicalMemory() {
        return this.emumem;
    }

    /**
     * Returns the VirtualMemory interface to the unemulated memory for this MCCompositeMemory
     * @return The VirtualMemory interface for this memory
     * @see VirtualMemory
     */
    VirtualMemory GetUnemulatedVirtualMemory() {
        return this.unemumem;
    }

    /**
     * Returns the PhysicalMemory interface to the unemulated memory for this MCCompositeMemory
     * @return The PhysicalMemory interface for this memory
     * @see PhysicalMemory
     */
    PhysicalMemory GetUnemulatedPhysicalMemory() {
        return this.unemumem;
    }
    
    /**
     * @see Observer#Update(java.lang.Object)
     */
    public void Update(Object what) {
        MemoryEvent e = (MemoryEvent)what;
        assert e != null;
        // We extract the ranges we are interested from what was sent;
        // interface through which this update was sent is irrelevant;
        // since this change came from one of our memories, we need to send an update from us...
        e.Memory(this.model);
        this.SendUpdate(e);
    }

    private abstract class MEM implements VirtualMemory, PhysicalMemory {
        /**
         * @see VirtualMemory#GetMemoryModel()
         */
        public MemoryModel GetMemoryModel() {
            return MCCompositeMemory.this.model;
        }

        public boolean IsRAM() {
            return MCMemoryModel.AllComponents(GetMemoryModel(), GetComponentMemories(), true);
        }

        public boolean IsROM() {
            return MCMemoryModel.AllComponents(GetMemoryModel(), GetComponentMemories(), false);
        }

        /**
         * @see VirtualMemory#ReadWord(long)
         */
        public long ReadWord(long address) {
            long val = 0;
            for (ComponentMemory m : MCCompositeMemory.this.memories) {
                // Only a component that holds the whole word is read; a word split across two
                // components, or in none, reads as 0.
                if (m.Contains(address, MCCompositeMemory.this.wordsize)) // see if word is wholly contained
                    if (((MCComponentMemory)m).Read(address, MCCompositeMemory.this.wordsize, MCCompositeMemory.this.data, 0)
                            == MCCompositeMemory.this.wordsize) {
                        // Uses the shared data scratch buffer, so concurrent reads could overwrite
                        // each other.
                        val = MCCompositeMemory.this.BytesToWord(MCCompositeMemory.this.data, MCCompositeMemory.this.wordsize);
                        break;
                    }
            }
            return val;
        }

        /**
         * @see VirtualMemory#Read(long, long, byte[])
         */
        public long Read(long address, long size, byte[] data) {
            long nread = 0;
            for (ComponentMemory m : MCCompositeMemory.this.memories) {
                // Size is in bytes, so it is rescaled to address units before being compared with
                // the component base.
                if (address + size * MCCompositeMemory.this.wordinc / MCCompositeMemory.this.wordsize > m.BaseAddress()) { // see if we intersect
                    if (address < m.BaseAddress()) {
                        // A read starting before the component lands at the matching byte index in
                        // data, e.g. base 0x104, address 0x100, wordsize 2, wordinc 1 gives index
                        // 8.
                        int num = (int)Math.min(size-(m.BaseAddress()-address)*MCCompositeMemory.this.wordsize/MCCompositeMemory.this.wordinc, m.Size());
                        nread += ((MCComponentMemory)m).Read(m.BaseAddress(), num, data, (int)(((m.BaseAddress()-address)*MCCompositeMemory.this.wordsize)/MCCompositeMemory.this.wordinc));
                    } else if (address < m.BaseAddress()+m.Size()*MCCompositeMemory.this.wordinc/MCCompositeMemory.this.wordsize) {
                        int num = (int)Math.min(m.Size()-(address-m.BaseAddress())*MCCompositeMemory.this.wordsize/MCCompositeMemory.this.wordinc, size);
                        nread += ((MCComponentMemory)m).Read(address, num, data, 0);
                    }
                }
            }
            return nread;
        }

        /**
         * @see VirtualMemory#Clear()
         */
        public void Clear() {
            for (ComponentMemory m : MCCompositeMemory.this.memories)
                ((MCComponentMemory)m).GetMemory().Clear();
        }

        /**
         * @see VirtualMemory#IsValidAddress(long)
         */
        public boolean IsValidAddress(long address) {
            for (ComponentMemory cm : MCCompositeMemory.this.memories) {
                    long base = cm.BaseAddress();
                    // end is the address of the last whole word, one increment before the top of
                    // the component.
                    long end = base+cm.Size()*MCCompositeMemory.this.wordinc/MCCompositeMemory.this.wordsize-MCCompositeMemory.this.wordinc;
                    if (address >= base && address <= end)
                        return true;
            }
            return false;
        }

        /**
         * @see VirtualMemory#Intersects(long, long)
         */
        public boolean Intersects(long address, long size) {
            for (ComponentMemory cm : MCCompositeMemory.this.memories) {
                long base = cm.BaseAddress();
                // Counts as a hit either when the span starts below a component and reaches into
                // it, or when it starts inside it.
                if ((address < base && address+size*MCCompositeMemory.this.wordinc/MCCompositeMemory.this.wordsize > base) ||
                    (address >= base && address <= base+cm.Size()*MCCompositeMemory.this.wordinc/MCCompositeMemory.this.wordsize-MCCompositeMemory.this.wordinc))
                    return true;
            }
            return false;
        }

        /**
         * @see PhysicalMemory#RefreshFromTarget(long, long)
         */
        public void RefreshFromTarget(long address, long size) {
            MCCompositeMemory.this.tempmrt.Clear();
            MCCompositeMemory.this.tempmrt.Add(address, size);
            // REFRESH is a shared event object, and its addresses are replaced on every refresh
            // call.
            MCCompositeMemory.this.REFRESH.Addresses(MCCompositeMemory.this.tempmrt.GetMemoryRanges());
            MCCompositeMemory.this.SendUpdate(MCCompositeMemory.this.REFRESH);
        }

        /**
         * @see PhysicalMemory#RefreshFromTarget(java.util.Collection)
         */
        public void RefreshFromTarget(final Collection<MemoryRange> ranges) {
            MCCompositeMemory.this.REFRESH.Addresses(ranges);
            MCCompositeMemory.this.SendUpdate(MCCompositeMemory.this.REFRESH);
        }

        /**
         * @see Subject#Attach(com.microchip.mplab.util.observers.Observer, java.lang.Object)
         */
        public boolean Attach(final Observer who, final Object what) {
            // Attaches go to the composite's own observer list, not to the components.
            MCMemory.Observers o = MCCompositeMemory.this.new Observers(who, (Collection)what);
            if (!MCCompositeMemory.this.observers.contains(o))
                return MCCompositeMemory.this.observers.add(o);
            else
                return false;
        }

        /**
         * @see Subject#Detach(com.microchip.mplab.util.observers.Observer, java.lang.Object)
         */
        public boolean Detach(final Observer who, final Object what) {
            MCMemory.Observers o = MCCompositeMemory.this.new Observers(who, (Collection)what);
            return MCCompositeMemory.this.observers.remove(o);
        }

        /**
         * @see Subject#Notify(java.lang.Object)
         */
        public void Notify(Object what) {
            // Passes the event to every component, each of which filters it by its own observers'
            // ranges.
            for (ComponentMemory c : MCCompositeMemory.this.memories)
                ((MCComponentMemory)c).Notify(what);
        }
    }

    private class EMUMEM extends MEM {        
        /**
         * @see VirtualMemory#WriteWord(long, long)
         */
        public void WriteWord(long address, long value) {
           for (ComponentMemory m : MCCompositeMemory.this.memories) {
                // Writes are logged so a later CommitToTarget reports them; a word in no component
                // is dropped without notice.
                if (m.Contains(address, MCCompositeMemory.this.wordsize)) { // see if word is wholly contained
                    ((MCComponentMemory)m).WriteLogged(address, MCCompositeMemory.this.wordsize, MCCompositeMemory.this.WordToBytes(value, MCCompositeMemory.this.wordsize), 0);
                    break;
                }
            }
        }

        /**
         * @see VirtualMemory#WriteWord(long, int, long)
         */
        public void WriteWord(long address, int size, long value) {
            for (ComponentMemory m : MCCompositeMemory.this.memories) {
                if (m.Contains(address, size)) { // see if word is wholly contained
                    ((MCComponentMemory)m).WriteLogged(address, size, MCCompositeMemory.this.WordToBytes(value, size), 0);
                    break;
                }
            }
        }

        /**
         * @see VirtualMemory#Write(long, long, byte[]) 
         */
        public long Write(long address, long size, byte[] data) {
            long nwrit = 0;
            for (ComponentMemory m : MCCompositeMemory.this.memories) {
                // As in Read, the byte size is rescaled to address units before being compared.
                if (address + size * MCCompositeMemory.this.wordinc / MCCompositeMemory.this.wordsize > m.BaseAddress()) { // see if we intersect
                    if (address < m.BaseAddress()) {
                        int num = (int)Math.min(size-(m.BaseAddress()-address)*MCCompositeMemory.this.wordsize/MCCompositeMemory.this.wordinc, m.Size());
                        nwrit += ((MCComponentMemory)m).WriteLogged(m.BaseAddress(), num, data, (int)(((m.BaseAddress()-address)*MCCompositeMemory.this.wordsize)/MCCompositeMemory.this.wordinc));
                    } else if (address < m.BaseAddress()+m.Size()*MCCompositeMemory.this.wordinc/MCCompositeMemory.this.wordsize) {
                        int num = (int)Math.min(m.Size()-(address-m.BaseAddress())*MCCompositeMemory.this.wordsize/MCCompositeMemory.this.wordinc, size);
                        nwrit += ((MCComponentMemory)m).WriteLogged(address, num, data, 0);
                    }
                }
            }
            return nwrit;
        }

        /**
         * Notifies the component memories with the CHANGED event so that the changes logged since the
         * last commit are sent to the Observers.
         * @see VirtualMemory#CommitToTarget()
         */
        public void CommitToTarget() {
            // Commits by having each component send and clear its change log under the shared
            // CHANGED event.
            this.Notify(MCCompositeMemory.this.CHANGED);
        }
    }
    private EMUMEM emumem = this.new EMUMEM();

    private class UNEMUMEM extends MEM {
        /**
         * @see VirtualMemory#WriteWord(long, long) 
         */
        public void WriteWord(long address, long value) {
            for (ComponentMemory m : MCCompositeMemory.this.memories) {
                if (m.Contains(address, MCCompositeMemory.this.wordsize)) { // see if word is wholly contained
                    ((MCComponentMemory)m).Write(address, MCCompositeMemory.this.wordsize, MCCompositeMemory.this.WordToBytes(value, MCCompositeMemory.this.wordsize), 0);
                    break;
                }
            }
        }

        /**
         * @see VirtualMemory#WriteWord(long, int, long) 
         */
        public void WriteWord(long address, int size, long value) {
            for (ComponentMemory m : MCCompositeMemory.this.memories) {
                if (m.Contains(address, size)) { // see if word is wholly contained
                    ((MCComponentMemory)m).Write(address, size, MCCompositeMemory.this.WordToBytes(value, size), 0);
                    break;
                }
            }
        }

        /**
         * @see VirtualMemory#Write(long, long, byte[]) 
         */
        public long Write(long address, long size, byte[] data) {
            long nwrit = 0;
            for (ComponentMemory m : MCCompositeMemory.this.memories) {
                if (address + size * MCCompositeMemory.this.wordinc / MCCompositeMemory.this.wordsize > m.BaseAddress()) { // see if we intersect
                    if (address < m.BaseAddress()) {
                        int num = (int)Math.min(size-(m.BaseAddress()-address)*MCCompositeMemory.this.wordsize/MCCompositeMemory.this.wordinc, m.Size());
                        nwrit += ((MCComponentMemory)m).Write(m.BaseAddress(), num, data, (int)(((m.BaseAddress()-address)*MCCompositeMemory.this.wordsize)/MCCompositeMemory.this.wordinc));
                    } else if (address < m.BaseAddress()+m.Size()*MCCompositeMemory.this.wordinc/MCCompositeMemory.this.wordsize) {
                        int num = (int)Math.min(m.Size()-(address-m.BaseAddress())*MCCompositeMemory.this.wordsize/MCCompositeMemory.this.wordinc, size);
                        // Plain Write keeps no change log, so CommitToTarget below reports whole
                        // components instead.
                        nwrit += ((MCComponentMemory)m).Write(address, num, data, 0);
                    }
                }
            }
            return nwrit;
        }

        /**
         * @see VirtualMemory#CommitToTarget()
         */
        public void CommitToTarget() {
            // With no change log, the commit reports every component's full range as changed.
            MCCompositeMemory.this.tempmrt.Clear();
            for (ComponentMemory c : MCCompositeMemory.this.memories)
                MCCompositeMemory.this.tempmrt.Add(c.BaseAddress(), c.Size());
            MCCompositeMemory.this.CHANGED.Addresses(MCCompositeMemory.this.tempmrt.GetCanonicalMemoryRanges());
            MCCompositeMemory.this.SendUpdate(MCCompositeMemory.this.CHANGED);
        }

        /**
         * Only override for changed which is when we must commit out to target
         * @see Subject#Notify(java.lang.Object)
         */
        @Override
        public void Notify(Object what) {
            MemoryEvent e = (MemoryEvent)what;
            assert e != null;
            // A CHANGED event is turned into a full commit, since the unemulated path logs nothing
            // to send.
            if (e.EventType() == MemoryEvent.EVENTS.MEMORY_CHANGED)
                this.CommitToTarget();
            else
                super.Notify(what);
        }
    }
    private UNEMUMEM unemumem = this.new UNEMUMEM();

    private void SendUpdate(MemoryEvent e) {
        Collection<MemoryRange> ranges = e.AffectedAddresses();
        // An event with no ranges reaches no observer.
        if (!ranges.isEmpty()) {
            for (MCMemory.Observers o : observers) {
                if (o.mrs != null) {
                    this.tempmrt.Clear();
                    this.tempmrt.Union(o.mrs);
                    this.tempmrt.Intersection(ranges);  //get final set of Observer-requested changed ranges
                    if (!this.tempmrt.IsEmpty()) {
                        // The same event object is given to each observer with its own filtered
                        // ranges, so an observer keeping it sees them replaced by later calls.
                        e.Addresses(this.tempmrt.GetCanonicalMemoryRanges());
                        o.obj.Update(e);
                    }
                } else {
                    e.Addresses(ranges);
                    o.obj.Update(e);
                }
            }
        }
    }

    /**
     * A copy-on-write list lets observers attach or detach while an update is being sent without
     * breaking the loop.
     */
    private List< MCMemory.Observers> observers = new CopyOnWriteArrayList<MCMemory.Observers>();
}
