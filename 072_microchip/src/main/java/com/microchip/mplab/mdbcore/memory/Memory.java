package com.microchip.mplab.mdbcore.memory;

import com.microchip.mplab.util.observers.Subject;

import java.util.Collection;

/**
 * Memory that observers can subscribe to; reads and writes go through its memory model.
 */
public interface Memory extends Subject {

    public MemoryModel GetMemoryModel();

    public long ReadWord(long address);

    public void WriteWord(long address, long value);

    public void WriteWord(long address, int size, long value);

    public long Read(long address, long size, byte[] bytes);

    public long Write(long address, long size, byte[] bytes);

    public void Clear();

    public boolean IsValidAddress(long address);

    public boolean Intersects(long address, long size);

    /**
     * Pulls the given range from the target into this memory.
     */
    public void RefreshFromTarget(long address, long size);

    public void RefreshFromTarget(Collection<MemoryRange> addresses);

    /**
     * Pushes locally held changes out to the target.
     */
    public void CommitToTarget();

    /**
     * Whether all of this memory is RAM on the device (volatile, changed by the running target).
     */
    public boolean IsRAM();

    /**
     * Whether all of this memory is mask ROM on the device (its contents cannot be programmed).
     */
    public boolean IsROM();
}
