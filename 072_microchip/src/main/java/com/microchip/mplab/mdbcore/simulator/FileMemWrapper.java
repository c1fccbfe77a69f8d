/*
 * Presents the file register memory to the simulator while reporting its writes. The two WriteWord
 * overloads and Write each go to the wrapped memory first, then build a one-range MEMORY_CHANGED
 * event for the mirror monitor. Reads, Clear, the refresh and commit calls and the observer calls
 * pass straight through and raise no event. The monitor can be set or replaced at any time; while
 * it is null, writes raise nothing.
 */
package com.microchip.mplab.mdbcore.simulator;

import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.util.observers.Observer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The simulator's view of the file register memory: every call goes to the wrapped memory, and
 * writes are also handed to the mirror monitor (when one is set) so that mirrored SFR addresses
 * follow at once.
 */
public class FileMemWrapper implements Memory {

    /**
     * Receives every call; fixed at construction.
     */
    private final Memory fileMem;
    /**
     * Stays null until setMirrorMonitor is called, and written() checks it on each write.
     */
    private MirrorMonitor mirrorMonitor = null;

    public FileMemWrapper(Memory fileMem) {
        this.fileMem = fileMem;
    }

    public void setMirrorMonitor(MirrorMonitor mirrorMonitor) {
        this.mirrorMonitor = mirrorMonitor;
    }

    /**
     * @return the wrapped memory
     */
    public Memory getWrappedMemory() {
        return fileMem;
    }

    /**
     * Builds one MemoryRange from the wrapped model's word size and increment plus the written
     * address and size. It calls shortCircuitUpdate on the monitor directly instead of going
     * through Notify. The event names this wrapper as its source, not the wrapped memory.
     */
    private void written(long address, long size) {
        if (mirrorMonitor != null) {
            MemoryModel model = fileMem.GetMemoryModel();
            List<MemoryRange> ranges = new ArrayList<MemoryRange>(1);
            ranges.add(new MemoryRange(model.WordSize(), model.WordIncrement(), address, size));
            mirrorMonitor.shortCircuitUpdate(new MemoryEvent(MemoryEvent.EVENTS.MEMORY_CHANGED, this, ranges));
        }
    }

    @Override
    public MemoryModel GetMemoryModel() {
        return fileMem.GetMemoryModel();
    }

    @Override
    public long ReadWord(long address) {
        return fileMem.ReadWord(address);
    }

    @Override
    public void WriteWord(long address, long value) {
        // The value is stored before the event is raised, so the wrapped memory already holds it
        // when the monitor is told.
        fileMem.WriteWord(address, value);
        // This overload has no size argument, so one model word is reported; for example, a word
        // size of 2 gives the range [address, address+2).
        written(address, fileMem.GetMemoryModel().WordSize());
    }

    @Override
    public void WriteWord(long address, int size, long value) {
        fileMem.WriteWord(address, size, value);
        written(address, size);
    }

    @Override
    public long Read(long address, long size, byte[] bytes) {
        return fileMem.Read(address, size, bytes);
    }

    @Override
    public long Write(long address, long size, byte[] bytes) {
        // The count that the wrapped Write returns is passed back to the caller. The reported
        // range uses the requested size, not this count.
        long n = fileMem.Write(address, size, bytes);
        written(address, size);
        return n;
    }

    @Override
    public void Clear() {
        fileMem.Clear();
    }

    @Override
    public boolean IsValidAddress(long address) {
        return fileMem.IsValidAddress(address);
    }

    @Override
    public boolean Intersects(long address, long size) {
        return fileMem.Intersects(address, size);
    }

    @Override
    public void RefreshFromTarget(long address, long size) {
        fileMem.RefreshFromTarget(address, size);
    }

    @Override
    public void RefreshFromTarget(Collection<MemoryRange> addresses) {
        fileMem.RefreshFromTarget(addresses);
    }

    @Override
    public void CommitToTarget() {
        fileMem.CommitToTarget();
    }

    /**
     * Observers register on the wrapped memory itself, so they see its own notifications and never
     * the mirror events built here.
     */
    @Override
    public boolean Attach(Observer who, Object what) {
        return fileMem.Attach(who, what);
    }

    @Override
    public boolean Detach(Observer who, Object what) {
        return fileMem.Detach(who, what);
    }

    @Override
    public void Notify(Object what) {
        fileMem.Notify(what);
    }

    @Override
    public boolean IsRAM() {
        return fileMem.IsRAM();
    }

    @Override
    public boolean IsROM() {
        return fileMem.IsROM();
    }
}
