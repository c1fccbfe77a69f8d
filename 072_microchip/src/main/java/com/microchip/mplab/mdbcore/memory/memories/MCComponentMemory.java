package com.microchip.mplab.mdbcore.memory.memories;

import com.microchip.mplab.mdbcore.memory.ComponentMemory;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.util.observers.Observer;
import com.microchip.mplab.util.observers.Subject;

import java.util.Collection;
import java.util.LinkedList;

/**
 * A memory object whose size is not the natural size for this family but is a multiple of this sizing.
 * Used for components of a composite memory.
 * @see MemoryModel
 */
class MCComponentMemory implements ComponentMemory, Subject, Observer {
    /**
     * Base address in family address units; offsets into the buffer are this value rescaled by
     * wordsize over wordinc.
     */
    private long address;
    private int wordsize;
    private int wordinc;
    
    private MCBasicMemory memory;

    /**
     * The model of the composite holding this component (set by the composite).
     */
    MemoryModel model;

    public int WordSize() {
        return wordsize;
    }

    public int WordIncrement() {
        return wordinc;
    }

    public boolean IsRAM() {
        return MCMemoryModel.IsRAM(model, address, Size());
    }

    /**
     * Constructs a default component memory object
     * @param wordsize The family wordsize for this memory in bytes
     * @param wordinc The family word address increment for this memory
     * @param address The address for this memory object
     * @param size The size of this memory object expressed in units defined by the family-specific wordsize
     *             and increment
     * @param initval The fill pattern for this memory object
     */
    MCComponentMemory(int wordsize, int wordinc, long address, long size, byte[] initval) {
        this.address = address;
        // Size is narrowed to int, so sizes above the int range would wrap.
        this.memory = new MCBasicMemory((int)size, initval);
        this.wordsize = wordsize;
        this.wordinc = wordinc;
    }

    /**
     * Creates a new MCComponentMemory from another ComponentMemory. The new memory has the same address
     * and data buffer.
     * @param wordsize The family-specific wordsize
     * @param wordinc The family-specific increment
     * @param base The memory to base the new memory on
     */
    MCComponentMemory(int wordsize, int wordinc, ComponentMemory base) {
        this.address = base.BaseAddress();
        // Shares the base memory's buffer rather than copying, so writes through either object are
        // seen by both.
        this.memory = new MCBasicMemory((int)base.Size(), base.GetInitializationValue(), base.GetBuffer());
        this.wordsize = wordsize;
        this.wordinc = wordinc;
    }

    /**
     * @see ComponentMemory#BaseAddress()
     */
    public long BaseAddress() {
        return this.address;
    }

    /**
     * @see ComponentMemory#Size()
     */
    public long Size() {
        return this.memory.Size();
    }

    /**
     * @see ComponentMemory#GetBuffer()
     */
    public byte[] GetBuffer() {
        return this.memory.GetBuffer();
    }

    /**
     * @see ComponentMemory#GetInitializationValue()
     */
    public byte[] GetInitializationValue() {
        return this.memory.GetInitializationValue();
    }

    /**
     * @see ComponentMemory#Contains(long, long)
     */
    public boolean Contains(long address, long size) {
        // Compares byte offsets: with wordsize 2, wordinc 1 and base 0x100, address 0x104 maps to
        // 8 bytes past the base offset.
        return address >= this.address && (((address*this.wordsize)/this.wordinc+size) <= (this.address*this.wordsize)/this.wordinc+Size());
    }

    /**
     * @see ComponentMemory#Read(long, int, byte[], int) 
     */
    public int Read(long address, int size, byte[] data, int index) {
        // Turns a family address into a byte offset, e.g. base 0x100, address 0x104, wordsize 2,
        // wordinc 1 gives offset 8.
        return this.memory.Read((int)(((address-this.address)*this.wordsize)/this.wordinc), size, data, index);
    }

    /**
     * @see ComponentMemory#Write(long, int, byte[], int)
     */
    public int Write(long address, int size, byte[] data, int index) {
        return this.memory.Write((int)(((address-this.address)*this.wordsize)/this.wordinc), size, data, index);
    }

    /**
     * @see ComponentMemory#WriteLogged(long, int, byte[], int)
     */
    public int WriteLogged(long address, int size, byte[] data, int index) {
        return this.memory.WriteLogged((int)(((address-this.address)*this.wordsize)/this.wordinc), size, data, index);
    }

    /**
     * Attaches a @link{Observer} to be notified when changes occur to this @link{ComponentMemory}.
     * @see Subject#Attach(com.microchip.mplab.util.observers.Observer, java.lang.Object)
     * @param who The @link{Observer} to be notified
     * @param what A Collection of @link{MemoryRange}s defining the areas to be monitored
     * @return True if who has been successfully attached to this Subject for what range
     */
    public boolean Attach(final Observer who, final Object what) {
        // This object attaches itself to the basic memory and keeps the real observer in its own
        // list, so events pass through Update and get rescaled.
        boolean ret = false;
        Collection<MemoryRange> mrs = null;
        if (what != null)
            mrs = RescaleRanges((Collection)what);
        // Observers attached for the same ranges share this object's entry in the basic memory,
        // whose attach fails for each after the first; only the same observer for the same ranges
        // is refused.
        if (IndexOf(who, mrs) != -1)
            return ret;
        this.memory.Attach(this, mrs);
        this.ranges.add(mrs);
        ret = this.observers.add(who);
        return ret;
    }

    /**
     * Detaches a @link{Observer} from this @link{ComponentMemory}.
     * @see Subject#Detach(com.microchip.mplab.util.observers.Observer, java.lang.Object)
     * @param who The @link{Observer} to no longer be notified
     * @param what A Collection of @link{MemoryRange}s defining the areas for which who is currently being notified
     * @return True if who has been successfully detached from this Subject
     */
    public boolean Detach(final Observer who, final Object what) {
        boolean ret = false;
        Collection<MemoryRange> mrs = null;
        if (what != null)
            mrs = RescaleRanges((Collection)what);
        // The entry in the basic memory is removed with the last observer attached for these
        // ranges.
        int i = IndexOf(who, mrs);
        if (i != -1) {
            this.observers.remove(i);
            this.ranges.remove(i);
            if (IndexOf(null, mrs) == -1)
                this.memory.Detach(this, mrs);
            ret = true;
        }
        return ret;
    }

    /**
     * Sends a MemoryEvent to this <code>Subject</code>'s MemoryModel Observers. Not to be
     * confused with the methods for attaching an Observer, which is of a private class.
     * @see Subject
     * @param what The MemoryEvent this Subject is sending to Observers
     */
    public void Notify(Object what) {
        this.memory.Notify(what);
    }

    /**
     * Send notification to Observers that the MemoryModel this <code>Observer</code> observes has changed.<br>
     *
     * @param what the MemoryEvent, which contains (a) the event type from the EVENTS enum, (b) the Collection of affected
     * addresses, (c) the MemoryModel which has been changed, and (d) the Originator of the change event
     * @see #Attach
     * @see MemoryEvent
     */
    public void Update(Object what) {
        MemoryEvent e = (MemoryEvent)what;
        // Ranges come back as byte offsets and are turned into family addresses before being
        // passed on.
        Collection<MemoryRange> mrs = this.NormalizeRanges(e.AffectedAddresses());
        // Every observer in the list gets the same ranges; the per-range filtering already took
        // place in the basic memory.
        for (Observer o : this.observers)
            o.Update(new MemoryEvent(e.EventType(), e.Originator(), mrs, e.Memory()));
    }

    MCBasicMemory GetMemory() {
        return this.memory;
    }
    private Collection<MemoryRange> RescaleRanges(Collection<MemoryRange> mrs) {
        LinkedList<MemoryRange> l = new LinkedList<MemoryRange>();
        if (mrs != null) {
            for (MemoryRange mr : mrs) {
                // Start becomes a byte offset in word size 1 units, while the size is kept as
                // given.
                MemoryRange m = new MemoryRange(1, 1, ((mr.Address()-this.address)*this.wordsize)/this.wordinc, mr.Size());
                l.addLast(m);
            }
        }
        return l;
    }

    /**
     * Index of the attach of who (of any observer when who is null) for the same set of rescaled
     * ranges, or -1.
     */
    private int IndexOf(Observer who, Collection<MemoryRange> mrs) {
        for (int i = 0; i < this.observers.size(); i++) {
            Collection<MemoryRange> r = this.ranges.get(i);
            if ((who == null || this.observers.get(i) == who)
                    && (r == mrs || (r != null && mrs != null && r.containsAll(mrs) && mrs.containsAll(r))))
                return i;
        }
        return -1;
    }

    private Collection<MemoryRange> NormalizeRanges(Collection<MemoryRange> mrs) {
        LinkedList<MemoryRange> l = new LinkedList<MemoryRange>();
        for (MemoryRange mr : mrs) {
            // Inverse of RescaleRanges: offset 8 with wordsize 2, wordinc 1 and base 0x100 gives
            // address 0x104.
            MemoryRange m = new MemoryRange(this.wordsize, this.wordinc, (mr.Address()*this.wordinc)/this.wordsize+this.address, mr.Size());
            l.addLast(m);
        }
        return l;
    }

    private LinkedList<Observer> observers = new LinkedList<Observer>();
    /**
     * The rescaled ranges of each attach, in step with observers.
     */
    private LinkedList<Collection<MemoryRange>> ranges = new LinkedList<Collection<MemoryRange>>();
}
