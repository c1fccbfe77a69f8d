package com.microchip.mplab.mdbcore.memory.memories;

import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.memory.MemoryRangeTable;
import com.microchip.mplab.util.observers.Observer;
import com.microchip.mplab.util.observers.Subject;

import java.util.Collection;
import java.util.LinkedList;

/**
 * A basic memory object used to store data
 * @see MemoryModel
 */
class MCBasicMemory implements Subject {
    /**
     * Constructs a memory object
     * @param size The size of this memory object in units defined by the word size and increment of its parent
     *             composite memory
     * @param initval The fill pattern for this memory
     */
    MCBasicMemory(int size, final byte[] initval) {
        // The buffer is sized in bytes of the local index space, so size here is a byte count as
        // seen by Read and Write.
        this.memory = new byte[size];
        this.size = size;
        this.initval = initval;
        // Clear copies whole pattern repeats only, so a size that is not a multiple of the pattern
        // length would leave trailing bytes at zero.
        assert size % initval.length == 0;
        // Fills the new buffer with the pattern so unwritten memory reads back as the
        // initialization value.
        this.Clear();
    }

    /**
     * Constructs a memory object using an external buffer
     * @param size The size of this memory object in units defined by the word size and increment of its parent
     *             composite memory
     * @param initval The fill pattern for this memory
     * @param buffer The buffer holding the data
     */
    MCBasicMemory(int size, final byte[] initval, final byte[] buffer) {
        // The external buffer is used as is and not cleared, so its current contents stay visible
        // and are shared with whoever else holds it.
        this.memory = buffer;
        this.size = size;
        this.initval = initval;
    }

    /**
     * Reads data from this memory object.
     * @param address Start address in units defined by the word size and increment of its parent composite memory
     * @param size The size to attempt to read in bytes
     * @param data The array to place the read data into
     * @param index The index to use in the array
     * @return The number of bytes read
     */
    int Read(int address, int size, byte[] data, int index) {
        int num = 0;       
        // A request that runs past the end is cut to the bytes left, e.g. size 16, address 12,
        // request 8 gives 4.
        if (address + size > this.size)
            num = this.size - address;
        else
            num = size;
        // An address at or beyond the end gives zero or a negative count, so nothing is copied and
        // that count is returned.
        if (num > 0) System.arraycopy(memory, address, data, index, num);
        return num;
    }

    /**
     * Writes data to this memory object.
     * @param address The start address to attempt to write in units defined by the word size and increment of its parent
     *                composite memory
     * @param size The size to attempt to write in bytes
     * @param data The array containing the data to write
     * @param index The index to use in the array
     * @return The number of bytes written
     */
    int Write(int address, int size, byte[] data, int index) {
        int num;
        // Requests that fit are written whole; otherwise the count is cut to what remains before
        // the end.
        if (address+size <= this.size && size <= this.size)
            num = size;
        else
            num = this.size - address;
        // A zero or negative count skips the copy and is returned as is to the caller.
        if (num > 0) System.arraycopy(data, index, memory, address, num);
        return num;
    }

    /**
     * Writes data to this memory object and logs the written range as changed.
     * @param address The start address to attempt to write in units defined by the word size and increment of
     *                its parent composite memory
     * @param size The size to attempt to write in bytes
     * @param data  The array containing the data to write
     * @param index The index to use in the array
     * @return The number of bytes written
     */
    int WriteLogged(int address, int size, byte[] data, int index) {
        int num;
        if (address+size <= this.size && size <= this.size)
            num = size;
        else
            num = this.size - address;
        if (num > 0) {
            System.arraycopy(data, index, memory, address, num);
            // The change log records the requested size, not the count actually written, so a
            // clipped write logs a range past the end.
            this.changes.Add(address, size);
        }
        return num;
    }

    /**
     * Clears this memory object
     */
    void Clear() {
        // Copies the pattern once per whole repeat; with size 16 and a 4 byte pattern this makes 4
        // copies.
        for (int i=0; i < size/initval.length; i++)
            System.arraycopy(initval, 0, memory, i*initval.length, initval.length);
    }

    /**
     * Returns the size of this memory object
     * @return The size of this memory object in units defined by the word size and increment of its parent
     *         composite memory
     */
    int Size() {
        return size;
    }

    /**
     * Returns the buffer for this memory object
     * @return The data buffer for this memory object
     */
    byte[] GetBuffer() {
        return memory;
    }

    /**
     * Returns the initialization value for this memory object
     * @return The fill pattern for this memory object
     */
    byte[] GetInitializationValue() {
        return initval;
    }

    /**
     * Attaches a @link{Observer} to be notified when changes occur to this memory object.
     * @see Subject#Attach(com.microchip.mplab.util.observers.Observer, java.lang.Object)
     * @param who The @link{Observer} to be notified
     * @param what A Collection of @link{MemoryRange}s defining the areas to be monitored
     * @return True if who has been successfully attached to this Subject for what range
     */
    public boolean Attach(final Observer who, final Object what) {
        // Observer entries compare by observer identity and by same set of ranges, so the same
        // observer can be attached again for a different range set.
        Observers o = new Observers(who, (Collection)what);
        if (!this.observers.contains(o))
            return this.observers.add(o);
        else
            return false;
    }

    /**
     * Detaches a @link{Observer} from this memory object.
     * @see Subject#Detach(com.microchip.mplab.util.observers.Observer, java.lang.Object)
     * @param who The @link{Observer} to no longer be notified
     * @param what A Collection of @link{MemoryRange}s defining the areas for which who is currently being notified
     * @return True if who has been successfully detached from this Subject
     */
    public boolean Detach(final Observer who, final Object what) {
        Observers o = new Observers(who, (Collection)what);
        // Detaching needs the same range set as the matching attach, since removal uses that
        // equality.
        return this.observers.remove(o);
    }

    /**
     * Notifies Observers of memory change since last commit to target for this memory object
     * If this MCBasicMemory object is being changed internally, the Originator of the MemoryEvent should 
     * be set to itself so as to prevent update loops.<br>
     *
     * @see Subject#Notify(java.lang.Object)
     * @param what The MemoryEvent this Subject is sending to Observers
     */
    public void Notify(final Object what) {
        MemoryEvent e = (MemoryEvent)what;
        assert e != null;
        switch(e.EventType()) {
            // Sends the ranges written through WriteLogged since the last commit, then empties the
            // log so the next commit starts fresh.
            case MEMORY_CHANGED:
                // CHANGED transmits internal changes made to memory since last commit to target
                this.SendUpdate(e.EventType(), e.Originator(), changes.GetCanonicalMemoryRanges());
                this.changes.Clear();
                break;
            default:
                // Events carrying no addresses are widened to the whole memory, from 0 to size.
                if (e.HasAddresses())
                    this.SendUpdate(e.EventType(), e.Originator(), e.AffectedAddresses());
                else {
                    this.tempmrt.Clear();
                    this.tempmrt.Add(0L, this.size);
                    this.SendUpdate(e.EventType(), e.Originator(), this.tempmrt.GetMemoryRanges());
                }
                break;
        }
    }

    /**
     * Each observer gets only the part of the ranges it asked for; an observer with no ranges is
     * treated as watching the whole memory.
     */
    private void SendUpdate(MemoryEvent.EVENTS type, Object originator, Collection<MemoryRange> ranges) {
        // tempmrt is shared with Notify, so it is cleared before use and after each observer to
        // keep one observer's ranges from leaking into the next.
        this.tempmrt.Clear();
        for (Observers o : observers) { // notify only the interested observers
            if (o.mrs == null)
                this.tempmrt.Add(0L, this.size);
            else
                this.tempmrt.Union(o.mrs);
            this.tempmrt.Intersection(ranges); // get final set of Observer-requested possibly changed ranges
            // Observers whose ranges miss the changed area receive no event.
            if (!this.tempmrt.IsEmpty())
                o.obj.Update(new MemoryEvent(type, originator, this.tempmrt.GetCanonicalMemoryRanges()));
            this.tempmrt.Clear();
        }
    }

    /**
     * Both tables use word size 1 and increment 1, so their addresses are byte offsets into the
     * buffer.
     */
    private MemoryRangeTable changes = new MemoryRangeTable(1, 1);
    private MemoryRangeTable tempmrt = new MemoryRangeTable(1,1);

    private class Observers {
        Observers(Observer o, Collection<MemoryRange> r) {
            this.obj = o;
            this.mrs = r;
        }
        @Override
        public boolean equals(final Object obj) {
            if (obj == this)
                return true;
            if (obj == null || obj.getClass() != this.getClass())
                return false;
            MCBasicMemory.Observers o = (MCBasicMemory.Observers)obj;
            // A null range set only equals another null range set; non-null sets match when each
            // contains all of the other.
            return o.obj == this.obj && (o.mrs == this.mrs ||
                    (o.mrs != null && mrs != null &&
                     o.mrs.containsAll(mrs) && mrs.containsAll(o.mrs)));
        }
        @Override
        public int hashCode() {
            int hash = 5;
            hash = 89 * hash + (this.obj != null ? this.obj.hashCode() : 0);
            // The hash uses the collection's own hashCode, so two equal entries hash alike only
            // when their collections hash alike.
            hash = 89 * hash + (this.mrs != null ? this.mrs.hashCode() : 0);
            return hash;
        }

        Observer obj;
        Collection<MemoryRange> mrs;
    }
    private LinkedList<Observers> observers = new LinkedList<MCBasicMemory.Observers>();

    private byte[] memory;
    private int size;
    private byte[] initval;
}
