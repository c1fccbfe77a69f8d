/*
 * Keeps a memory image in one byte array, filled by repeating an initialization pattern, and
 * serves as its own component, physical and virtual memory. Observers attach with an optional
 * collection of address ranges. Refresh requests, commits of logged changes and events passed in
 * through Notify all go through SendUpdate, which cuts each event's ranges down to each observer's
 * ranges before delivery. Notify widens MEMORY_CHANGED, and any other event without addresses, to
 * the whole buffer first. A single scratch range table is reused by the refresh, notify and send
 * paths.
 */
package com.microchip.mplab.mdbcore.memory.memories;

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

/**
 * Memory backed by a single buffer that acts as its own
 * component, physical and virtual memory.
 */
public abstract class MCLightMemory extends MCMemory
	implements ComponentMemory,PhysicalMemory,VirtualMemory {
    
    public MCLightMemory(int wordsize, int wordinc, int size, byte[] initval, MemoryModel model) {
		this.memory = new byte[size];
		this.wordsize = wordsize;
		this.wordinc = wordinc;
		this.changes = new MemoryRangeTable(wordsize,wordinc);
		this.tempmrt = new MemoryRangeTable(wordsize,wordinc);
		this.size = size;
		this.initval = initval;
		// Clear copies size/initval.length whole patterns, so with size 10 and a 4-byte pattern it
		// copies twice and leaves the last two bytes at zero.
		assert (size % initval.length == 0);
		this.model = model;
		// Both events are built once and reused, and their addresses are overwritten on every
		// send.
		this.REFRESH = new MemoryEvent(MemoryEvent.EVENTS.REFRESH_REQUESTED,this,null,model);
		this.CHANGED = new MemoryEvent(MemoryEvent.EVENTS.MEMORY_CHANGED,this,null,model);
		// Runs last because it needs size, initval and memory to be set already.
		this.Clear();
	}

	void Destroy() {
		model = null;
	}

	Collection<ComponentMemory> GetComponentMemories() {
		LinkedList<ComponentMemory> l = new LinkedList<ComponentMemory>();
		l.add(this);
		return l;
	}

	VirtualMemory GetVirtualMemory() {
		return this;
	}

	PhysicalMemory GetPhysicalMemory() {
		return this;
	}

	public long BaseAddress() {
		return 0;
	}

    public long Size() {
		return size;
	}

    public byte[] GetBuffer() {
		return memory;
	}

    public byte[] GetInitializationValue() {
		return initval;
	}

    public MemoryModel GetMemoryModel() {
		return model;
	}

    public void Clear() {
		// With size 8 and a 4-byte pattern, copies go to offsets 0 and 4.
		for (int i=0; i<(size/initval.length); i++) {
			System.arraycopy(initval,0,memory,i*initval.length,initval.length);
		}
	}

    public void RefreshFromTarget(long address, long size) {
		tempmrt.Clear();
		tempmrt.Add(address, size);
		REFRESH.Addresses(tempmrt.GetMemoryRanges());
		SendUpdate(REFRESH);
	}

    public void RefreshFromTarget(Collection<MemoryRange> ranges) {
		REFRESH.Addresses(ranges);
		SendUpdate(REFRESH);
	}

    public void CommitToTarget() {
		// Changes are cleared only after sending, so the next commit covers just the writes logged
		// since this one.
		CHANGED.Addresses(changes.GetCanonicalMemoryRanges());
		SendUpdate(CHANGED);
		changes.Clear();
	}

    public boolean Attach(Observer who, Object what) {
		// A null collection means the observer wants every address.
		Observers o = new Observers(who,(Collection<MemoryRange>)what);
		if (!observers.contains(o)) {
			return observers.add(o);
		} else {
			return false;
		}
	}

    public boolean Detach(Observer who, Object what) {
		Observers o = new Observers(who,(Collection<MemoryRange>)what);
		return observers.remove(o);
	}

    public void Notify(Object what) {
		MemoryEvent e = (MemoryEvent) what;
		assert e != null;
		// The event is stamped with this memory's model before any widening or delivery.
		e.Memory(model);
		// The plain writes (WriteWord, Write: the tool's own) are not logged, so MEMORY_CHANGED, as
		// on the composite's unemulated view, covers the whole buffer and drops the logged changes
		// (they lie within it); other events with no ranges cover the whole buffer too.
		switch (e.EventType()) {
			case MEMORY_CHANGED: {
				changes.Clear();
				tempmrt.Clear();
				tempmrt.Add(0, size);
				e.Addresses(tempmrt.GetMemoryRanges());
				break;
			}
			default: {
				if (!e.HasAddresses()) {
					tempmrt.Clear();
					tempmrt.Add(0, size);
					e.Addresses(tempmrt.GetMemoryRanges());
				}
				break;
			}
		}
		SendUpdate(e);
	}

	private void SendUpdate(MemoryEvent e) {
		Collection<MemoryRange> ranges = e.AffectedAddresses();
		if (!ranges.isEmpty()) {
			for (Observers o: observers) {
				// An observer with no ranges gets every affected range unchanged.
				if (o.mrs != null) {
					tempmrt.Clear();
					// The observer's ranges are copied into the scratch table before intersecting,
					// so its own collection is not altered, and it is updated only when there is
					// overlap.
					tempmrt.Union(o.mrs);
					tempmrt.Intersection(ranges);
					if (!tempmrt.IsEmpty()) {
						// The same event object carries different ranges to each observer, and
						// after the loop it keeps the last observer's ranges.
						e.Addresses(tempmrt.GetCanonicalMemoryRanges());
						o.obj.Update(e);
					}
				} else {
					e.Addresses(ranges);
					o.obj.Update(e);
				}
			}
		}
	}
	
	protected byte[] memory;
	protected MemoryRangeTable changes;
	protected int size;
	private byte[] initval;
	private MemoryModel model;
	private int wordsize;
	private int wordinc;

	public int WordSize() {
		return wordsize;
	}

	public int WordIncrement() {
		return wordinc;
	}

	public boolean IsRAM() {
		return MCMemoryModel.IsRAM(model, BaseAddress(), Size());
	}

	public boolean IsROM() {
		return MCMemoryModel.IsROM(model, BaseAddress(), Size());
	}
	/**
	 * Copy-on-write lets Attach and Detach run during SendUpdate's loop, which walks a snapshot of
	 * the list.
	 */
	private List<Observers> observers = new CopyOnWriteArrayList<Observers>();
	private MemoryEvent REFRESH,CHANGED;
	private MemoryRangeTable tempmrt;
	
}
