/*
 * Models one contiguous block of target memory that starts at a physical base address and is held
 * in a byte array filled from a repeating initialization pattern. Two inner views share those
 * bytes: a physical view that offsets addresses by the base, and a virtual view that first maps
 * each address through the VATT. Writes from either view are recorded in one shared change table,
 * always in physical addresses. A commit or a MEMORY_CHANGED notification turns that table into an
 * event for the originating view's observers. The event is then translated and passed to the other
 * view's observers.
 */
package com.microchip.mplab.mdbcore.memory.memories;

import com.microchip.mplab.mdbcore.memory.ComponentMemory;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.memory.MemoryRangeTable;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.mdbcore.memory.VATT;
import com.microchip.mplab.mdbcore.memory.VirtualMemory;
import com.microchip.mplab.util.observers.Observer;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Multi-byte words are stored little-endian in the buffer, lowest byte at the lowest address.
 */
public class MCAddressMappedMemory extends MCMemory implements ComponentMemory {

    public MCAddressMappedMemory(long address, int size, byte[] initval,
            MemoryModel model, VATT vatt) {

        memory = new byte[size];
        base = address;
        this.size = size;
        this.initval = initval;
        // This check runs only when assertions are enabled; without it, Clear simply leaves the
        // trailing size % initval.length bytes unfilled.
        assert (size % initval.length == 0);
        this.model = model;
        this.vatt = vatt;
        //events
        REFRESH = new MemoryEvent(MemoryEvent.EVENTS.REFRESH_REQUESTED,
                null, null, model);
        // REFRESH and CHANGED are created once and reused; every send overwrites their addresses
        // and originator.
        CHANGED = new MemoryEvent(MemoryEvent.EVENTS.MEMORY_CHANGED,
                null, null, model);
        //initialize
        Clear();
    }

    @Override
    void Destroy() {
        // Once the model is cleared, WordSize and WordIncrement fall back to 1 and both views
        // report a null memory model.
        model = null;
    }

    @Override
    Collection<ComponentMemory> GetComponentMemories() {
        // The block is its own only component, so the list holds just this instance.
        LinkedList<ComponentMemory> l = new LinkedList<ComponentMemory>();
        l.add(this);
        return l;
    }

    @Override
    VirtualMemory GetVirtualMemory() {
        return VM;
    }

    @Override
    PhysicalMemory GetPhysicalMemory() {
        return PM;
    }

    public long BaseAddress() {
        return base;
    }

    public long Size() {
        return size;
    }

    public boolean Contains(long address, long size) {
        // This is a half-open range test; with base 0x1000 and size 0x100, Contains(0x10FC, 4) is
        // true but Contains(0x10FD, 4) is false.
        return (address >= base && address + size <= base + this.size);
    }

    /**
     * Returns the live backing array itself, so bytes written through it bypass the change table
     * and raise no events.
     */
    public byte[] GetBuffer() {
        return memory;
    }

    public byte[] GetInitializationValue() {
        return initval;
    }
    //PM implementation
    private class PMI implements PhysicalMemory {

        public MemoryModel GetMemoryModel() {
            return model;
        }

        public boolean IsRAM() {
            return MCAddressMappedMemory.this.IsRAM();
        }

        public boolean IsROM() {
            return MCAddressMappedMemory.this.IsROM();
        }

        public long ReadWord(long address) {
            address -= base;
            // Each byte is masked after shifting so sign extension of negative bytes cannot leak
            // into higher bits. For example, bytes 78 56 34 12 at offsets 0..3 give 0x12345678. No
            // bounds check is made, so an address failing IsValidAddress throws
            // ArrayIndexOutOfBoundsException.
            long word = (memory[(int) address + 3] << 24) & 0xff000000L |
                    (memory[(int) address + 2] << 16) & 0x00ff0000L |
                    (memory[(int) address + 1] << 8) & 0x0000ff00L |
                    memory[(int) address] & 0x000000ffL;
            return word;

        }

        public void WriteWord(long address, long value) {
            // The absolute address is recorded before rebasing, which keeps the change table in
            // physical addresses.
            changes.Add(address, 4);
            address -= base;
            memory[(int) address] = (byte) value;
            memory[(int) address + 1] = (byte) (value >> 8);
            memory[(int) address + 2] = (byte) (value >> 16);
            memory[(int) address + 3] = (byte) (value >> 24);
        }

        public void WriteWord(long address, int size, long value) {
            changes.Add(address, size);
            address -= base;
            // Bytes are filled from the highest offset down while the shift drops by 8 each step.
            // For size 2 and value 0xABCD, offset 1 gets 0xAB and offset 0 gets 0xCD.
            for (int shift = (size - 1) << 3; size > 0; shift -= 8) {
                memory[(int) address + --size] = (byte) (value >> shift);
            }
        }

        public long Read(long address, long size, byte[] data) {
            int num;
            address -= base;
            // A request running past the end is clipped. With size 0x100, offset 0xF0 and length
            // 0x20, only 0x10 bytes are copied and 0x10 is returned. An offset at or beyond the
            // end copies nothing and returns a value of zero or less.
            if (address + size > MCAddressMappedMemory.this.size) {
                num = MCAddressMappedMemory.this.size - (int) address;
            } else {
                num = (int) size;
            }
            if (num > 0) System.arraycopy(memory, (int) address, data, 0,
                        num);
            return num;
        }

        public long Write(final long address, final long size, byte[] data) {
            int num;
            // Writes are clipped at the end of the buffer in the same way as Read, and the
            // returned count is the number of bytes actually copied.
            if ((address - base + size) <= MCAddressMappedMemory.this.size && size <= MCAddressMappedMemory.this.size) {
                num = (int) size;
            } else {
                num = MCAddressMappedMemory.this.size - (int) (address - base);
            }
            if (num > 0) {
                System.arraycopy(data, 0, memory, (int) (address - base),
                        num);
                changes.Add(address - base + MCAddressMappedMemory.this.base, size);
            }
            return num;
        }

        public void Clear() {
            MCAddressMappedMemory.this.Clear();
        }

        public boolean IsValidAddress(long address) {
            // The upper bound leaves room for a full 4-byte word; with base 0x1000 and size 0x100,
            // the last valid address is 0x10FC.
            if (address < base || address > (base + size - 4)) {
                return false;
            }
            return true;
        }

        public boolean Intersects(long address, long size) {
            // The range [address, address + size) must overlap [base, base + size) by at least one
            // byte.
            return address < base + MCAddressMappedMemory.this.size && address + size > base;
        }

        public void RefreshFromTarget(long address, long size) {
            // tempmrt is a shared scratch table that turns the single range into the collection
            // form the event expects.
            tempmrt.Clear();
            tempmrt.Add(address, size);
            REFRESH.Addresses(tempmrt.GetMemoryRanges());
            REFRESH.Originator(this);
            // Physical observers must be notified first, because the virtual view's conversion
            // rewrites the event's range addresses in place.
            SendUpdate(REFRESH);
            //convert REFRESH to virtual and send update
            VM.ConvertAndSendUpdate(REFRESH);
        }

        public void RefreshFromTarget(Collection<MemoryRange> ranges) {
            REFRESH.Addresses(ranges);
            REFRESH.Originator(this);
            SendUpdate(REFRESH);
            //convert REFRESH to virtual and send update
            VM.ConvertAndSendUpdate(REFRESH);
        }

        public void CommitToTarget() {
            // The accumulated changes are sent to both views before the table is emptied, so the
            // next commit reports only later writes.
            CHANGED.Addresses(changes.GetMemoryRanges());
            CHANGED.Originator(this);
            SendUpdate(CHANGED);
            //convert CHANGED to virtual and send update
            VM.ConvertAndSendUpdate(CHANGED);
            changes.Clear();
        }

        public boolean Attach(Observer who, Object what) {
            // A null range collection subscribes the observer to every address. Duplicate
            // detection depends on how Observers defines equality.
            Observers o = new Observers(who, (Collection<MemoryRange>) what);
            if (!observers.contains(o)) {
                return observers.add(o);
            }
            return false;
        }

        public boolean Detach(Observer who, Object what) {
            Observers o = new Observers(who, (Collection<MemoryRange>) what);
            return observers.remove(o);
        }

        public void Notify(Object what) {
            MemoryEvent e = (MemoryEvent) what;
            assert e != null;
            // Events arriving from outside are stamped with this memory's model before they are
            // forwarded.
            e.Memory(model);

            //if MEMORY_CHANGED, add the changed addresses
            if (e.EventType() == MemoryEvent.EVENTS.MEMORY_CHANGED) {
                // For a MEMORY_CHANGED event, the caller's addresses are replaced by the ranges
                // written since the last commit, and that record is then cleared.
                e.Addresses(changes.GetMemoryRanges());
                changes.Clear();
            }
            //notify linear memory (other) observers
            SendUpdate(e);
            //convert from physical to virtual
            //notify virtual observers
            VM.ConvertAndSendUpdate(e);
        }

        /**
         * Called only by the virtual view, this converts each range from a virtual to a physical
         * address by mutating the MemoryRange objects themselves.
         */
        private void ConvertAndSendUpdate(MemoryEvent e) {
            //convert  virtual addresses to physical
            if (e.HasAddresses()) {
                for (MemoryRange mr : e.AffectedAddresses()) {
                    mr.Address(vatt.GetPhysicalAddress(mr.Address()));
                }
            }
            //set originator
            if (e.Originator() == VM) {
                e.Originator(this);
            }
            //send update
            SendUpdate(e);
        }

        /**
         * There are three cases. An event with no addresses goes to every observer, and an empty
         * range list reaches nobody. Otherwise each observer gets either the full ranges or, if it
         * registered ranges, only the overlapping part.
         */
        private void SendUpdate(MemoryEvent e) {
            if (e.HasAddresses()) {
                // The original ranges are kept locally because the per-observer loop overwrites
                // the event's addresses.
                Collection<MemoryRange> ranges = e.AffectedAddresses();
                if (!ranges.isEmpty()) {
                    for (Observers o : observers) {
                        if (o.mrs != null) {
                            //intersect and skip observers with empty intersections
                            tempmrt.Clear();
                            tempmrt.Union(o.mrs);
                            tempmrt.Intersection(ranges);
                            if (!tempmrt.IsEmpty()) {
                                // Observers are handed the intersection in canonical form, so a
                                // filtered observer never sees addresses outside its registration.
                                e.Addresses(tempmrt.GetCanonicalMemoryRanges());
                                o.obj.Update(e);
                            }
                        } else {
                            //send entire range
                            e.Addresses(ranges);
                            o.obj.Update(e);
                        }
                    }
                }
            } else {
                for (Observers o : observers) {
                    o.obj.Update(e);
                }
            }

        }
        //observer for PM
        private List<Observers> observers = new CopyOnWriteArrayList<Observers>();
    }
    //physical view of the memory
    private PMI PM = new PMI();

    //VM implementation
    private class VMI implements VirtualMemory {

        public MemoryModel GetMemoryModel() {
            return model;
        }

        public boolean IsRAM() {
            return MCAddressMappedMemory.this.IsRAM();
        }

        public boolean IsROM() {
            return MCAddressMappedMemory.this.IsROM();
        }

        public long ReadWord(long address) {
            // The virtual address is translated to physical before rebasing; beyond that, the word
            // is assembled exactly as in the physical view.
            int addr = (int) (vatt.GetPhysicalAddress(address) - base);
            long word = (memory[addr + 3] << 24) & 0xff000000L |
                    (memory[addr + 2] << 16) & 0x00ff0000L |
                    (memory[addr + 1] << 8) & 0x0000ff00L |
                    memory[addr] & 0x000000ffL;
            return word;

        }

        public void WriteWord(long address, long value) {
            // The physical address goes into the shared change table, so virtual writes are
            // reported together with physical ones.
            long addr = vatt.GetPhysicalAddress(address);
            changes.Add(addr, 4);
            addr -= base;
            memory[(int) addr] = (byte) value;
            memory[(int) addr + 1] = (byte) (value >> 8);
            memory[(int) addr + 2] = (byte) (value >> 16);
            memory[(int) addr + 3] = (byte) (value >> 24);
        }

        public void WriteWord(long address, int size, long value) {
            long addr = vatt.GetPhysicalAddress(address);
            changes.Add(addr, size);
            addr -= base;
            for (int shift = (size - 1) << 3; size > 0; shift -= 8) {
                memory[(int) addr + --size] = (byte) (value >> shift);
            }
        }

        public long Read(long address, long size, byte[] data) {
            int num;
            // Clipping follows the physical Read, but is measured from the translated offset.
            int addr = (int) (vatt.GetPhysicalAddress(address) - base);
            if (addr + size > MCAddressMappedMemory.this.size) {
                num = MCAddressMappedMemory.this.size - addr;
            } else {
                num = (int) size;
            }
            if (num > 0) System.arraycopy(memory, addr, data, 0, num);
            return num;
        }

        public long Write(long address, long size, byte[] data) {
            int addr = (int) (vatt.GetPhysicalAddress(address) - base);
            int num;
            // The same clipping as the physical Write applies, and the change is recorded at the
            // physical address obtained by adding the base back.
            if (addr + size <= MCAddressMappedMemory.this.size && size <= MCAddressMappedMemory.this.size) {
                num = (int) size;
            } else {
                num = MCAddressMappedMemory.this.size - addr;
            }
            if (num > 0) {
                System.arraycopy(data, 0, memory, addr, num);
                changes.Add(addr + base, size);
            }
            return num;
        }

        public void Clear() {
            MCAddressMappedMemory.this.Clear();
        }

        public boolean IsValidAddress(long address) {
            long addr = vatt.GetPhysicalAddress(address);
            // Here size is the block size, so the translated address must leave room for a 4-byte
            // word.
            if (addr < base || addr > (base + size - 4)) {
                return false;
            }
            return true;
        }

        public boolean Intersects(long address, long size) {
            long addr = vatt.GetPhysicalAddress(address);
            // Only the start address is translated, and the length is applied unchanged in
            // physical space.
            return addr < base + MCAddressMappedMemory.this.size && addr + size > base;
        }

        public void RefreshFromTarget(long address, long size) {
            tempmrt.Clear();
            // The range is kept in virtual addresses for these observers and is converted to
            // physical only inside the physical view's ConvertAndSendUpdate.
            tempmrt.Add(address, size);
            REFRESH.Addresses(tempmrt.GetMemoryRanges());
            REFRESH.Originator(this);
            SendUpdate(REFRESH);
            //convert REFRESH to physical and send update
            PM.ConvertAndSendUpdate(REFRESH);
        }

        public void RefreshFromTarget(Collection<MemoryRange> ranges) {
            REFRESH.Addresses(ranges);
            REFRESH.Originator(this);
            SendUpdate(REFRESH);
            //convert REFRESH to physical and send update
            PM.ConvertAndSendUpdate(REFRESH);
        }

        public void CommitToTarget() {
            // The change table is physical and shared, so the commit goes through the physical
            // view, which notifies physical observers and then virtual ones.
            PM.CommitToTarget();

        }

        public boolean Attach(Observer who, Object what) {
            // Virtual observers are kept in their own list, and a null range collection again
            // means all addresses.
            Observers o = new Observers(who, (Collection<MemoryRange>) what);
            if (!observers.contains(o)) {
                return observers.add(o);
            }
            return false;
        }

        public boolean Detach(Observer who, Object what) {
            Observers o = new Observers(who, (Collection<MemoryRange>) what);
            return observers.remove(o);
        }

        public void Notify(Object what) {
            MemoryEvent e = (MemoryEvent) what;
            assert e != null;
            e.Memory(model);

            //if MEMORY_CHANGED, add the changed addresses
            if (e.EventType() == MemoryEvent.EVENTS.MEMORY_CHANGED) {
                // The changes are shared with the physical view, so notifying either view consumes
                // the same pending change record.
                e.Addresses(changes.GetMemoryRanges());
                changes.Clear();
            }
            //notify linear memory (other) observers
            SendUpdate(e);
            //convert from virtual to physical
            //notify physical observers
            PM.ConvertAndSendUpdate(e);

        }

        /**
         * Called only by the physical view, this rewrites each range's address from physical to
         * virtual in place.
         */
        private void ConvertAndSendUpdate(MemoryEvent e) {
            //convert physical addresses to virtual
            if (e.HasAddresses()) {
                for (MemoryRange mr : e.AffectedAddresses()) {
                    mr.Address(vatt.GetVirtualAddress(mr.Address()));
                }
            }
            //set originator
            if (e.Originator() == PM) {
                e.Originator(this);
            }
            //send update
            SendUpdate(e);
        }

        /**
         * This applies the same delivery rules as the physical view's SendUpdate, but to the
         * virtual observer list.
         */
        private void SendUpdate(MemoryEvent e) {

            if (e.HasAddresses()) {
                Collection<MemoryRange> ranges = e.AffectedAddresses();
                if (!ranges.isEmpty()) {
                    for (Observers o : observers) {
                        if (o.mrs != null) {
                            //intersect and skip observers with empty intersections
                            tempmrt.Clear();
                            tempmrt.Union(o.mrs);
                            tempmrt.Intersection(ranges);
                            if (!tempmrt.IsEmpty()) {
                                e.Addresses(tempmrt.GetCanonicalMemoryRanges());
                                o.obj.Update(e);
                            }
                        } else {
                            //send entire range
                            e.Addresses(ranges);
                            o.obj.Update(e);
                        }
                    }
                }
            } else {
                for (Observers o : observers) {
                    o.obj.Update(e);
                }
            }

        }

        //observer for VM
        private List<Observers> observers = new CopyOnWriteArrayList<Observers>();
    }
    //virtual view of the memory
    private VMI VM = new VMI();
    /**
     * This buffer backs both views; offset 0 corresponds to the physical address base.
     */
    private byte[] memory;
    private long base;
    private int size;
    private byte[] initval;

    private void Clear() {
        // The pattern is tiled from offset 0. With size 8 and a 4-byte initval, copies land at
        // offsets 0 and 4. A zero-length initval makes the division throw ArithmeticException.
        for (int i = 0; i < size / initval.length; i++) {
            System.arraycopy(initval, 0, memory, i * initval.length,
                    initval.length);
        }
    }
    private MemoryModel model;

    public int WordSize() {
        // Without a model, one byte per word is assumed.
        return model != null ? model.WordSize() : 1;
    }

    public int WordIncrement() {
        return model != null ? model.WordIncrement() : 1;
    }

    public boolean IsRAM() {
        // The decision is delegated to MCMemoryModel for this block's base and size.
        return MCMemoryModel.IsRAM(model, BaseAddress(), Size());
    }

    private boolean IsROM() {
        return MCMemoryModel.IsROM(model, BaseAddress(), Size());
    }
    private VATT vatt;
    /**
     * This table holds the physical ranges written since the last commit or MEMORY_CHANGED
     * notification.
     */
    private MemoryRangeTable changes = new MemoryRangeTable(4, 4);
    /**
     * This is a scratch table reused by the refresh methods and by every SendUpdate call, and it
     * is cleared before each use.
     */
    private MemoryRangeTable tempmrt = new MemoryRangeTable(4, 4);
    private MemoryEvent REFRESH;
    private MemoryEvent CHANGED;
}
