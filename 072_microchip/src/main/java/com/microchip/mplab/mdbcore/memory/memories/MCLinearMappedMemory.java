/*
 * Holds a fixed-size byte buffer and exposes it through two views: a physical one that indexes the
 * buffer directly, and a virtual one where addresses at or above lin[0].first are turned into
 * buffer offsets by GetPhysicalAddress. Both views write into the same buffer and record the
 * physical ranges they touch in the shared changes table. CommitToTarget or a MEMORY_CHANGED
 * notification then publishes those ranges. Every published event passes through
 * MapLinearAddresses, which adds virtual copies of ranges that start inside a gpr span, and then
 * goes to the observers of both views, each filtered by the ranges it attached with. The REFRESH
 * and CHANGED events and the tempmrt table are shared objects reused on every call.
 */
package com.microchip.mplab.mdbcore.memory.memories;

import com.microchip.crownking.Pair;
import com.microchip.mplab.mdbcore.memory.ComponentMemory;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.memory.MemoryRangeTable;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.mdbcore.memory.VirtualMemory;
import com.microchip.mplab.util.observers.Observer;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MCLinearMappedMemory extends MCMemory implements ComponentMemory
{
    /**
     * gprranges are physical half-open spans; lin holds their virtual counterparts in the same
     * order, e.g. a span starting at physical 32 gets virtual start 32+0x1FE0-0 = 0x2000. memory
     * and initval must be set before the final Clear fills the buffer.
     */
    public MCLinearMappedMemory(final int size, byte[] initval, final MemoryModel model,
                         final Pair<Long,Long>[] gprranges)
    {
        memory = new byte[size];
        this.size = size;
        this.initval = initval;
        // Clear copies the pattern only size/initval.length whole times, e.g. size 8 with a 2-byte
        // pattern copies it 4 times; with assertions off, any remainder after the last whole copy
        // keeps the array's default zeros.
        assert ((size%initval.length)==0);
        this.model = model;
        gpr = gprranges;
        // Java cannot create a generic array directly, so a raw Pair array is made and cast
        // unchecked.
        lin = (Pair<Long,Long>[])new Pair[gpr.length];
        for(int i=0; i<gpr.length; i++)
        {
            lin[i] = new Pair<Long,Long>(GetVirtualAddress(gpr[i].first),
                                         GetVirtualAddress(gpr[i].second));
        }
        // These two events are created once and reused: each refresh or commit overwrites their
        // addresses and originator before sending them.
        REFRESH = new MemoryEvent(MemoryEvent.EVENTS.REFRESH_REQUESTED,
                                  (Object)null, (Collection<MemoryRange>)null, model);
        CHANGED = new MemoryEvent(MemoryEvent.EVENTS.MEMORY_CHANGED,
                                  (Object)null, (Collection<MemoryRange>)null, model);
        Clear();
    }

    /**
     * After this, WordSize and WordIncrement fall back to 1 because the model is null.
     */
    void Destroy(){ model = null;}
    /**
     * This memory is its own single component.
     */
    Collection<ComponentMemory> GetComponentMemories()
    { LinkedList<ComponentMemory> l = new LinkedList<>(); l.add(this); return l; }
    VirtualMemory GetVirtualMemory() { return VM; }
    PhysicalMemory GetPhysicalMemory() { return PM; }

    public long	BaseAddress() { return 0; }
    public long Size() { return (long)size; }
    public boolean Contains(long address, long size)
    {
        // Checks the last byte of the span as well, so a span ending exactly at the last valid
        // address is accepted.
        return VM.IsValidAddress(address) && (size == 0 || VM.IsValidAddress(address+size-1));
    }
    public byte[] GetBuffer() { return memory; }
    public byte[] GetInitializationValue() { return initval; }

    private class PMI implements PhysicalMemory
    {
        // Physical view of the memory: addresses index the byte buffer directly.
        // Updates are broadcast to this view's observers and to the virtual view's.

        public MemoryModel GetMemoryModel(){ return model; }

        public boolean IsRAM() {
            return MCLinearMappedMemory.this.IsRAM();
        }

        public boolean IsROM() {
            return MCLinearMappedMemory.this.IsROM();
        }

        // Writes record the changed range so that it can be committed to the target
        public long ReadWord(long address)
        {
            // Masking gives an unsigned value 0..255, so a stored 0xFF reads as 255 rather than
            // -1.
            return memory[(int)address]&0xFFL;
        }

        public void WriteWord(long address, long value)
        {
            // Only the low 8 bits of value are stored, and a one-byte change is recorded for the
            // next commit.
            memory[(int)address] = (byte)value;
            changes.Add(address, 1);
        }

        /**
         * Stores value little-endian over size bytes, e.g. size 2 and value 0x1234 puts 0x34 at
         * address and 0x12 at address+1.
         */
        public void WriteWord(long address, int size, long value)
        {
            changes.Add(address, size);
            int shift = ((size-1)<<3);
            while(size > 0)
            {
                // The pre-decrement makes the first pass write the highest byte at address+size-1;
                // each pass lowers the index by one and the shift by 8.
                memory[(int)address + --size] = (byte)(value>>shift);
                shift -= 8;
            }
        }

        /**
         * Copies at most up to the buffer end and returns the count, e.g. address 10 and size 8 on
         * a 16-byte buffer copy 6 bytes and return 6; an address at or past the end copies nothing
         * and returns the non-positive difference.
         */
        public long Read(long address, long size, byte[] data)
        {
            int num;
            if((address+size) > MCLinearMappedMemory.this.size)
                num = MCLinearMappedMemory.this.size-(int)address;
            else
                num = (int)size;
            if(num > 0)
                System.arraycopy(memory, (int)address, data, 0, num);
            return (long)num;
        }

        /**
         * Clamps the same way as Read, and records a change only when at least one byte was
         * copied.
         */
        public long Write(long address, long size, byte[] data)
        {
            int num;
            if(((address+size)>MCLinearMappedMemory.this.size) || (size>MCLinearMappedMemory.this.size))
                num = MCLinearMappedMemory.this.size-(int)address;
            else
                num = (int)size;
            if(num > 0)
            {
                System.arraycopy(data, 0, memory, (int)address, num);
                changes.Add(address, size);
            }
            return (long)num;
        }

        public void Clear() { MCLinearMappedMemory.this.Clear(); }
        public boolean IsValidAddress(long address)
        {
            // Valid physical addresses are exactly 0..size-1.
            if ( (address < 0)||(address>(size-1)) ) {return false;}
            else {return true;}
        }
        public boolean Intersects(long address, long size)
        {
            // Overlap test of [address, address+size) with [0, size), e.g. address -4 and size 8
            // overlap a 16-byte buffer.
            return address < MCLinearMappedMemory.this.size && address + size > 0;
        }

        /**
         * The span is treated as physical; the event carries it plus any virtual copies and
         * reaches this view's observers first, then the virtual view's.
         */
        public void RefreshFromTarget(long address, long size)
        {
            tempmrt.Clear();
            tempmrt.Add(address,size);
            REFRESH.Addresses(tempmrt.GetMemoryRanges());
            REFRESH.Originator(this);
            MapLinearAddresses(REFRESH);
            SendUpdate(REFRESH);
            VM.SendUpdate(REFRESH);
        }
        public void RefreshFromTarget(final Collection<MemoryRange> ranges)
        {
            REFRESH.Addresses(ranges);
            REFRESH.Originator(this);
            MapLinearAddresses(REFRESH);
            SendUpdate(REFRESH);
            VM.SendUpdate(REFRESH);
        }
        /**
         * The pending changes are cleared only after both views have been notified, so the next
         * commit does not publish the same ranges again.
         */
        public void CommitToTarget()
        {
            CHANGED.Addresses(changes.GetMemoryRanges());
            CHANGED.Originator(this);
            MapLinearAddresses(CHANGED);
            SendUpdate(CHANGED);
            VM.SendUpdate(CHANGED);
            changes.Clear();
        }

        /**
         * what is the observer's range filter, where null means every address; an observer already
         * present under Observers.equals is not added again and false is returned.
         */
        public boolean Attach(Observer who, Object what) {
            Observers o = new Observers(who, (Collection<MemoryRange>) what);
            if (!observers.contains(o)) {
                return observers.add(o);
            } else
                return false;
        }
        public boolean Detach(Observer who, Object what) {
            Observers o = new Observers(who, (Collection<MemoryRange>) what);
            return observers.remove(o);
        }

        /**
         * Fills in the event's addresses, maps the linear copies and forwards it to this view's
         * observers, then to the virtual view's.
         */
        public void Notify(Object what)
        {
            final MemoryEvent e = (MemoryEvent) what;
            assert(e != null);

            e.Memory(model);
            switch(e.EventType())
            {
                // Any event other than MEMORY_CHANGED that comes without addresses is taken to
                // cover the whole buffer, from 0 for size bytes.
                default:
                    if(!e.HasAddresses())
                    {
                        tempmrt.Clear();
                        tempmrt.Add(0,size);
                        e.Addresses(tempmrt.GetMemoryRanges());
                    }
                    break;

                // A change notification replaces any given addresses with the pending write ranges
                // and consumes them.
                case MEMORY_CHANGED:
                    e.Addresses(changes.GetMemoryRanges());
                    changes.Clear();
                    break;
            }
            MapLinearAddresses(e);
            // inform the downstreams
            SendUpdate(e);
            VM.SendUpdate(e);
        }

        private void SendUpdate(final MemoryEvent e)
        {
            // An event that came in through the virtual view is relabelled so observers of this
            // view see this view as its originator.
            if(e.Originator()==VM)
                e.Originator(this);

            Collection<MemoryRange> ranges = e.AffectedAddresses();
            if(!ranges.isEmpty()) {
                for (Observers o : observers) {
                    if (o.mrs != null) {
                        // tempmrt is reused: it is cleared, loaded with the observer's filter and
                        // intersected with the event ranges, so only overlapping observers are
                        // called, each seeing just the overlap.
                        tempmrt.Clear();
                        tempmrt.Union(o.mrs);
                        tempmrt.Intersection(ranges);
                        if (!tempmrt.IsEmpty()) {
                            e.Addresses(tempmrt.GetCanonicalMemoryRanges());
                            o.obj.Update(e);
                        }
                    } else {
                        e.Addresses(ranges);
                        o.obj.Update(e);
                    }
                }
            }
            // The loop overwrote the event's addresses per observer; restoring the full list lets
            // the other view's SendUpdate filter against all ranges.
            e.Addresses(ranges);
        }

        /**
         * A copy-on-write list iterates over a snapshot, so an observer that attaches or detaches
         * during Update does not disturb the loop in progress.
         */
        private List<Observers> observers = new CopyOnWriteArrayList<>();
    }
    private PMI PM = new PMI();

    private class VMI implements VirtualMemory
    {
        // Virtual view of the memory: addresses from the first linear range on
        // are mapped to their physical locations.

        public MemoryModel GetMemoryModel(){ return model; }

        public boolean IsRAM() {
            return MCLinearMappedMemory.this.IsRAM();
        }

        public boolean IsROM() {
            return MCLinearMappedMemory.this.IsROM();
        }

        // return the single byte at the address requested
        public long ReadWord(long address)
        {
            // Addresses below lin[0].first pass through unchanged; others are converted to a
            // buffer offset.
            address = GetPhysicalAddress(address);
            return memory[(int)address]&0xFFL;
        }
        // in contrast to the Physical Memory, the Virtual Memory write word must cause
        // an address look-up in case the user is writing to a mapped address
        public void WriteWord(long address, long value)
        {
            // The change is recorded under the physical address; MapLinearAddresses adds the
            // virtual address back when the change is published.
            address = GetPhysicalAddress(address);
            memory[(int)address] = (byte)value;
            changes.Add(address, 1);
        }

        public void WriteWord(long address, int size, long value)
        {
            address = GetPhysicalAddress(address);
            changes.Add(address, size);
            int shift = ((size-1)<<3);
            while(size > 0)
            {
                memory[(int)address + --size] = (byte)(value>>shift);
                shift -= 8;
            }
        }

        /**
         * Addresses below lin[0].first are handled by the physical view, clamping included;
         * otherwise the start must lie inside some lin span, or nothing is copied and 0 is
         * returned.
         */
        public long Read(long address, long size, byte[] data)
        {
            if(address<lin[0].first)
                return PM.Read(address, size, data);
            int i;
            for(i=0; i<lin.length; i++) if(address>=lin[i].first && address<lin[i].second) break;
            if(i>=lin.length) return 0;
            int num = 0;
            int start;
            int cnt = (int)size;
            // Copies chunk by chunk, each limited to the end of the current lin span, and moves i
            // on to the next span after every chunk.
            while(num<size)
            {
                start = (int)GetPhysicalAddress(address+num);
                if(address+size>lin[i].second) cnt = (int)(lin[i].second-address-num);
                System.arraycopy(memory, start, data, num, cnt);
                num += cnt;
                cnt = (int)size-num;
                i++;
            }
            return (long)num;
        }

        public long Write(long address, long size, byte[] data)
        {
            if(address<lin[0].first)
                return PM.Write(address, size, data);
            int i;
            for(i=0; i<lin.length; i++) if(address>=lin[i].first && address<lin[i].second) break;
            if(i>=lin.length) return 0;
            int num = 0;
            int start;
            int cnt = (int)size;
            while(num<size)
            {
                start = (int)GetPhysicalAddress(address+num);
                if(address+size>lin[i].second) cnt = (int)(lin[i].second-address-num);
                System.arraycopy(data, num, memory, start, cnt);
                // Each chunk is recorded at its own physical start, since neighbouring virtual
                // spans need not be adjacent in the buffer.
                changes.Add(start, cnt);
                num += cnt;
                cnt = (int)size-num;
                i++;
            }
            return (long)num;
        }

        public void Clear() { MCLinearMappedMemory.this.Clear(); }
        public boolean IsValidAddress(long address)
        {
            // Valid virtual addresses run from 0 up to, but not including, the end of the last lin
            // span.
            if ( (address < 0)||(address>=lin[lin.length-1].second) ) {return false;}
            else {return true;}
        }
        public boolean Intersects(long address, long size)
        {
            return address < lin[lin.length-1].second && address + size > 0;
        }

        /**
         * Only the start address is converted; the size is kept as given.
         */
        public void RefreshFromTarget(long address, long size)
        {
            tempmrt.Clear();
            if(address>=lin[0].first)
                address = GetPhysicalAddress(address);
            tempmrt.Add(address,size);
            REFRESH.Addresses(tempmrt.GetMemoryRanges());
            REFRESH.Originator(this);
            MapLinearAddresses(REFRESH);
            SendUpdate(REFRESH);
            PM.SendUpdate(REFRESH);
        }
        public void RefreshFromTarget(final Collection<MemoryRange> ranges)
        {
            // The caller's MemoryRange objects are rewritten in place to physical addresses before
            // the event is built.
            for(MemoryRange mr: ranges)
                if(mr.Address()>=lin[0].first)
                    mr.Address(GetPhysicalAddress(mr.Address()));
            REFRESH.Addresses(ranges);
            REFRESH.Originator(this);
            MapLinearAddresses(REFRESH);
            SendUpdate(REFRESH);
            PM.SendUpdate(REFRESH);
        }
        /**
         * Both views share one changes table, so committing through either publishes every pending
         * write.
         */
        public void CommitToTarget() { PM.CommitToTarget(); }

        public boolean Attach(Observer who, Object what) {
            Observers o = new Observers(who, (Collection<MemoryRange>) what);
            if (!observers.contains(o)) {
                return observers.add(o);
            } else
                return false;
        }
        public boolean Detach(Observer who, Object what) {
            Observers o = new Observers(who, (Collection<MemoryRange>) what);
            return observers.remove(o);
        }

        /**
         * Same handling as the physical view's Notify, but this view's observers are informed
         * first and the physical view's after.
         */
        public void Notify(Object what)
        {
            final MemoryEvent e = (MemoryEvent) what;
            assert(e != null);
            e.Memory(model);
            switch(e.EventType())
            {
                default:
                    if(!e.HasAddresses())
                    {
                        tempmrt.Clear();
                        tempmrt.Add(0,size);
                        e.Addresses(tempmrt.GetMemoryRanges());
                    }
                    break;

                case MEMORY_CHANGED:
                    e.Addresses(changes.GetMemoryRanges());
                    changes.Clear();
                    break;
            }
            MapLinearAddresses(e);
            // inform the downstreams
            SendUpdate(e);
            PM.SendUpdate(e);
        }

        private void SendUpdate(final MemoryEvent e)
        {
            // Mirrors the physical view: an event coming from there is relabelled with this view
            // as originator.
            if(e.Originator()==PM)
                e.Originator(this);

            Collection<MemoryRange> ranges = e.AffectedAddresses();
            if(!ranges.isEmpty()) {
                for (Observers o : observers) {
                    if (o.mrs != null) {
                        tempmrt.Clear();
                        tempmrt.Union(o.mrs);
                        tempmrt.Intersection(ranges);
                        if (!tempmrt.IsEmpty()) {
                            e.Addresses(tempmrt.GetCanonicalMemoryRanges());
                            o.obj.Update(e);
                        }
                    } else {
                        e.Addresses(ranges);
                        o.obj.Update(e);
                    }
                }
            }
            e.Addresses(ranges);
        }

        private List<Observers> observers = new CopyOnWriteArrayList<>();
    }
    private VMI VM = new VMI();

    /**
     * Backing store shared by both views; buffer offsets equal physical addresses.
     */
    private byte[] memory;
    private int size;
    private byte[] initval;

    private MemoryModel model;

    public int WordSize() {
        return model != null ? model.WordSize() : 1;
    }

    public int WordIncrement() {
        return model != null ? model.WordIncrement() : 1;
    }

    /**
     * Whether the memory counts as RAM or ROM is decided by MCMemoryModel for the whole span from
     * BaseAddress for Size bytes.
     */
    public boolean IsRAM() {
        return MCMemoryModel.IsRAM(model, BaseAddress(), Size());
    }

    private boolean IsROM() {
        return MCMemoryModel.IsROM(model, BaseAddress(), Size());
    }

    /**
     * Restores every byte to the repeating initialization pattern; this records no change and
     * sends no event.
     */
    private void Clear()
    {
        // fill the entire thing with the init-val
        for(int i=0; i<(size/initval.length); i++)
            System.arraycopy(initval, 0, memory, i*initval.length, initval.length);
    }

    /**
     * gpr holds physical half-open spans and lin the matching virtual spans, at the same indices.
     */
    private Pair<Long,Long> gpr[];
    private Pair<Long,Long> lin[];
    /**
     * Inverse of GetVirtualAddress, e.g. virtual 8272 gives p = ((8272-0x2000)/80)*48 = 48 and
     * returns 8272-0x1FE0+48 = 160.
     */
    private long GetPhysicalAddress(long virt)
    {
        if(virt >= lin[0].first)
        {
            long p = ((virt-0x2000)/80)*48;
            return virt-0x1FE0+p;
        }
        return virt;
    }
    /**
     * e.g. physical 160 gives 160+0x1FE0-(160/128)*48 = 8272.
     */
    private long GetVirtualAddress(long phys)
    {
          return phys + 0x1FE0 - ((phys/128)*48);
    }
    /**
     * Tests only the given address against each half-open gpr span in turn.
     */
    private boolean IsMappedAddress(long addr)
    {
        for(int i=0; i<gpr.length; i++)
        {
            if(addr>=gpr[i].first && addr<gpr[i].second) return true;
        }
        return false;
    }
    /**
     * For each affected range whose start lies in a gpr span, adds a range of the same size at the
     * virtual address, so observers of either view can match on either form. The new ranges are
     * collected first and added after the loop, so the collection is not changed while it is being
     * iterated.
     */
    private void MapLinearAddresses(MemoryEvent e)
    {
        LinkedList<MemoryRange> l = new LinkedList<>();
        for(MemoryRange mr: e.AffectedAddresses())
        {
          if(IsMappedAddress(mr.Address()))
             l.add(new MemoryRange(mr.WordSize(),mr.WordIncrement(), GetVirtualAddress(mr.Address()), mr.Size()));
        }
        e.AffectedAddresses().addAll(l);
    }
    /**
     * changes holds the physical byte ranges written since the last publish; tempmrt is scratch
     * space reused by the refresh, notify and filter steps.
     */
    private MemoryRangeTable changes = new MemoryRangeTable(1,1);
    private MemoryRangeTable tempmrt = new MemoryRangeTable(1,1);

    private MemoryEvent REFRESH;
    private MemoryEvent CHANGED;
}
