/*
 * Presents several component memories, each with its own base address and byte size, as one memory
 * with four views: plain and emulated virtual and physical memories. Virtual views turn every
 * address into a physical one with the VATT, and physical views use addresses as given. Writes
 * through the emulated views go through the logged write path and record the written ranges in
 * that view's change table, which SendChanges reports and then clears. Each update event goes to
 * the observers of all four views, and the event's ranges are rewritten in place between virtual
 * and physical form partway through that fan-out.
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
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * MCAddressMappedCompositeMemory represents a memory made of multiple
 * component memories.  Although the component memories have different sizes
 * and base addresses they are presented to the rest of the tool as one
 * unified virtual or physical memory.
 */
public class MCAddressMappedCompositeMemory extends MCBaseCompositeMemory {

    /**
     * Builds one component per range, all filled from the same initval, and registers the
     * composite as an observer of each one. Components are kept in the iteration order of the
     * collection, and lookups later use that order.
     */
    public MCAddressMappedCompositeMemory(int wordsize, int wordinc,
	byte[] initval, Collection<MemoryRange> components, MemoryModel model, VATT vatt) {
	super(wordsize, wordinc, model);
	this.vatt = vatt;
	for (MemoryRange mr : components) {
	    MCComponentMemory mem = new MCComponentMemory(wordsize, wordinc, mr.Address(), mr.Size(), initval);
	    mem.Attach(this, null);
        mem.model = model;
	    memories.add(mem);
	}
    }

    /**
     * Pairs each range with the next initial-value array in iteration order. If initvals has fewer
     * entries than components, i.next() throws NoSuchElementException. Extra entries are ignored.
     */
    public MCAddressMappedCompositeMemory(int wordsize, int wordinc,
	Collection<byte[]> initvals, Collection<MemoryRange> components,
	MemoryModel model, VATT vatt) {
	super(wordsize, wordinc, model);
	this.vatt = vatt;
	Iterator<byte[]> i = initvals.iterator();
	for (MemoryRange mr : components) {
	    MCComponentMemory mem = new MCComponentMemory(wordsize, wordinc, mr.Address(), mr.Size(), i.next());
	    mem.Attach(this, null);
        mem.model = model;
	    memories.add(mem);
	}
    }

    /**
     * Wraps one existing component memory, so the composite covers only that component's address
     * span.
     */
    public MCAddressMappedCompositeMemory(int wordsize, int wordinc, ComponentMemory base, MemoryModel model, VATT vatt) {
	super(wordsize, wordinc, model);
	this.vatt = vatt;
	MCComponentMemory mem = new MCComponentMemory(wordsize, wordinc, base);
	mem.Attach(this, null);
        mem.model = model;
	memories.add(mem);
    }

    /**
     * The emulated views return EMUVM and EMUPM, which log writes and track changes. The
     * unemulated views return VM and PM, which write straight through.
     */
    @Override
    VirtualMemory GetVirtualMemory() {
	return EMUVM;
    }

    @Override
    PhysicalMemory GetPhysicalMemory() {
	return EMUPM;
    }

    @Override
    VirtualMemory GetUnemulatedVirtualMemory() {
	return VM;
    }

    @Override
    PhysicalMemory GetUnemulatedPhysicalMemory() {
	return PM;
    }

    @Override
    public void Update(Object what) {
    }

    /**
     * Behaviour shared by all four views: its own observer list, event handling, refresh and
     * commit. Each subclass supplies DoUpdate to decide the order in which views are told about an
     * event.
     */
    private abstract class MEM
    {
	public MemoryModel GetMemoryModel() {
	    return model;
	}

        public boolean IsRAM() {
            return MCMemoryModel.AllComponents(GetMemoryModel(), GetComponentMemories(), true);
        }

        public boolean IsROM() {
            return MCMemoryModel.AllComponents(GetMemoryModel(), GetComponentMemories(), false);
        }

	/**
	 * Clearing is done on the components themselves, so it is seen through all four views at once.
	 */
	public void Clear()
	{
	    for (ComponentMemory m : memories) {
		((MCComponentMemory)m).GetMemory().Clear();		
	    }
	}

	/**
	 * The observer and its optional range filter are stored as one Observers entry. If an equal
	 * entry is already listed, false is returned and nothing is added.
	 */
	public boolean Attach(Observer who, Object what)
	{
	    Observers o = new Observers(who, (Collection<MemoryRange>) what);
	    if (!observers.contains(o)) {
		return observers.add(o);
	    }
	    return false;
	}

	public boolean Detach(Observer who, Object what)
	{
	    Observers o = new Observers(who, (Collection<MemoryRange>) what);
	    return observers.remove(o);
	}

	/**
	 * Stamps the event with this memory's model. For a change event, it discards the emulated
	 * change tables and replaces the event's ranges with the full span of every component, so a
	 * component-level change is reported as a change to the whole memory.
	 */
	public void Notify(Object what) {
	    MemoryEvent e = (MemoryEvent) what;
	    assert (e != null);
	    e.Memory(model);
	    if (e.EventType() == MemoryEvent.EVENTS.MEMORY_CHANGED) {
		EMUPM.changes.Clear();
		EMUVM.changes.Clear();
		tempmrt.Clear();
		for (ComponentMemory c : memories) {
		    tempmrt.Add(c.BaseAddress(), c.Size());
		}
		e.Addresses(tempmrt.GetMemoryRanges());
	    }
	    DoUpdate(e);
	}

	protected abstract void DoUpdate(MemoryEvent e);

	/**
	 * Delivers the event to this view's observers only, so DoUpdate must call it once per view.
	 */
	protected void SendUpdate(MemoryEvent e)
	{
	    // An event that came from another view is relabelled with this view, so each observer sees
	    // the view it attached to as the originator.
	    if (e.Originator() instanceof MEM)
	    {
		e.Originator(this);
	    }
	    if (e.HasAddresses())
	    {
		Collection<MemoryRange> ranges = e.AffectedAddresses();
		// If the address list is empty, no observer is notified at all.
		if (!ranges.isEmpty())
		{
		    for (Observers o : observers)
		    {
			// A filtered observer gets only the overlap of its ranges with the event's ranges, and
			// gets nothing if they do not overlap. For example, a filter of 0x100 to 0x1FF against
			// an event covering 0x180 to 0x27F delivers just 0x180 to 0x1FF.
			if (o.mrs != null)
			{
			    tempmrt.Clear();
			    tempmrt.Union(o.mrs);
			    tempmrt.Intersection(ranges);
			    if (!tempmrt.IsEmpty()) {
				e.Addresses(tempmrt.GetCanonicalMemoryRanges());
				o.obj.Update(e);
			    }
			}
			else
			{
			    // Observers without a filter always see the full range list, which is reset here
			    // because an earlier filtered observer may have narrowed it.
			    e.Addresses(ranges);
			    o.obj.Update(e);
			}
		    }
		}
		// The original ranges are put back so the next view's SendUpdate starts from the full
		// list.
		e.Addresses(ranges);
	    }
	    else
	    {
		// An event without addresses goes to every observer unchanged.
		for (Observers o : observers)
		{
		    o.obj.Update(e);
		}
	    }
	}

	/**
	 * Reuses the shared REFRESH event with a single range. Its ranges and originator are
	 * overwritten on each call.
	 */
	public void RefreshFromTarget(long address, long size)
	{
	    tempmrt.Clear();
	    tempmrt.Add(address, size);
	    REFRESH.Addresses(tempmrt.GetMemoryRanges());
	    REFRESH.Originator(this);
	    DoUpdate(REFRESH);
	}

	public void RefreshFromTarget(Collection<MemoryRange> ranges)
	{
	    REFRESH.Addresses(ranges);
	    REFRESH.Originator(this);
	    DoUpdate(REFRESH);
	}

	/**
	 * Discards any tracked emulated changes and announces the whole span of every component as
	 * changed.
	 */
	public void CommitToTarget()
	{
	    EMUPM.changes.Clear();
	    EMUVM.changes.Clear();
	    CHANGED.Originator(this);
	    tempmrt.Clear();
	    for (ComponentMemory c : memories) {
		tempmrt.Add(c.BaseAddress(), c.Size());
	    }
	    CHANGED.Addresses(tempmrt.GetMemoryRanges());
	    DoUpdate(CHANGED);
	}
	/**
	 * CopyOnWriteArrayList lets observers attach or detach while an event is being delivered,
	 * without breaking the loop.
	 */
	private List<Observers> observers = new CopyOnWriteArrayList<Observers>();
    }

    /**
     * Virtual view: each access first maps the address to a physical one through vatt and then
     * goes to the components.
     */
    private class VMI extends MEM implements VirtualMemory
    {
	/**
	 * Returns the word from the first component that holds all wordsize bytes at the address and
	 * reads them all back. If no component does, it returns 0. The bytes go through the inherited
	 * data buffer.
	 */
	public long ReadWord(long address) {
	    long val = 0;
	    address = vatt.GetPhysicalAddress(address);
	    for (ComponentMemory m : memories) {
		if (m.Contains(address, wordsize) && ((MCComponentMemory)m).Read(address, wordsize, data, 0)==wordsize) {
		    val = BytesToWord(data, wordsize);
		    break;
		}
	    }
	    return val;
	}

	/**
	 * A word that no single component holds in full is dropped silently.
	 */
	public void WriteWord(long address, long value) {
	    address = vatt.GetPhysicalAddress(address);
	    for (ComponentMemory m : memories) {
		if (m.Contains(address, wordsize)) {
		    ((MCComponentMemory)m).Write(address, wordsize, WordToBytes(value, wordsize), 0);
		    break;
		}
	    }
	}

	public void WriteWord(long address, int size, long value) {
	    address = vatt.GetPhysicalAddress(address);
	    for (ComponentMemory m : memories) {
		if (m.Contains(address, size)) {
		    ((MCComponentMemory)m).Write(address, size, WordToBytes(value, size), 0);
		    break;
		}
	    }
	}

	/**
	 * Reads across every component the range touches and returns the sum of bytes each component
	 * reports. Offsets into data are bytes, while addresses step by wordinc per wordsize bytes.
	 */
	public long Read(long address, long size, byte[] data) {
	    long nread = 0;
	    int num;
	    address = vatt.GetPhysicalAddress(address);
	    for (ComponentMemory m : memories) {
		// A component that starts at or after address + size is skipped.
		if (address + size > m.BaseAddress()) {
		    if (address<m.BaseAddress()) {
			// Here the component starts inside the range, so copying begins at its base, and the
			// data offset converts the address gap to bytes. For example, with wordsize 3 and
			// wordinc 2, a range at 0x100 and a component at 0x104 give an offset of 4*3/2 = 6
			// bytes.
			num = (int)Math.min(size-((m.BaseAddress()-address) * wordsize/wordinc), m.Size());
			nread+=((MCComponentMemory)m).Read(m.BaseAddress(), num, data, (int)((m.BaseAddress()-address) * wordsize/wordinc));
		    }
		    else if (address<m.BaseAddress()+m.Size()) {
			// Here the range starts inside this component, so data is filled from offset 0. The
			// count is capped at the bytes left in the component past the start address.
			num = (int)Math.min(m.Size()-((address-m.BaseAddress()) * wordsize/wordinc), size);
			nread+=((MCComponentMemory)m).Read(address, num, data, 0);
		    }
		}
	    }
	    return nread;
	}

	public long Write(long address, long size, byte[] data) {
	    long nwrit = 0;
	    int num;
	    address = vatt.GetPhysicalAddress(address);
	    for (ComponentMemory m : memories) {
		if (address + size > m.BaseAddress()) {
		    if (address<m.BaseAddress()) {
			num = (int)Math.min(size-((m.BaseAddress()-address) * wordsize/wordinc), m.Size());
			nwrit+=((MCComponentMemory)m).Write(m.BaseAddress(), num, data, (int)((m.BaseAddress()-address) * wordsize/wordinc));
		    }
		    else if (address<m.BaseAddress()+m.Size()) {
			num = (int)Math.min(m.Size()-((address-m.BaseAddress()) * wordsize/wordinc), size);
			nwrit+=((MCComponentMemory)m).Write(address, num, data, 0);
		    }
		}
	    }
	    return nwrit;
	}

	/**
	 * The last valid word address is base + Size*wordinc/wordsize - wordinc. For example, 300
	 * bytes with wordsize 3 and wordinc 2 is 100 words, so the last word address is base + 198.
	 */
	public boolean IsValidAddress(long address) {
	    long addr = vatt.GetPhysicalAddress(address);
	    for (ComponentMemory cm : memories) {
		long base = cm.BaseAddress();
		long end = base+(cm.Size()*wordinc/wordsize) - wordinc;
		if (addr >= base && addr <= end) {
		    return true;
		}
	    }
	    return false;
	}

	/**
	 * Size is in bytes and is converted to address units. A hit means either the range starts
	 * before a component and reaches past its base, or the start address lies inside a component.
	 */
	public boolean Intersects(long address, long size) {
	    long addr = vatt.GetPhysicalAddress(address);
	    for (ComponentMemory m : memories) {
		long base = m.BaseAddress();
		if ((addr < base && addr + size*wordinc/wordsize > base) || 
		    (addr >= base && addr <= base+(m.Size()*wordinc/wordsize) - wordinc)) {
		return true;
		}
	    }
	    return false;
	}

	/**
	 * Virtual observers are told first while the ranges are still virtual. ConvertVirtualAddresses
	 * then rewrites the same range objects to physical addresses before the physical views are
	 * told, so reversing this order would give each side the wrong addresses.
	 */
	@Override
	protected void DoUpdate(MemoryEvent e) {
	    VM.SendUpdate(e);
	    EMUVM.SendUpdate(e);
	    ConvertVirtualAddresses(e);
	    PM.SendUpdate(e);
	    EMUPM.SendUpdate(e);
	}
    }
    private VMI VM = new VMI();

    /**
     * Emulated virtual view: writes use WriteLogged and record the written range in virtual
     * addresses before translation.
     */
    private class EMUVMI extends VMI
    {
	protected MemoryRangeTable changes = new MemoryRangeTable(4, 4);

	@Override
	public void WriteWord(long address, long value) {
	    changes.Add(address, wordsize);
	    address = vatt.GetPhysicalAddress(address);
	    for (ComponentMemory m : memories) {
		if (m.Contains(address, wordsize)) {
		    ((MCComponentMemory)m).WriteLogged(address, wordsize, WordToBytes(value, wordsize), 0);
		    break;
		}
	    }
	}

	@Override
	public void WriteWord(long address, int size, long value) {
	    changes.Add(address, size);
	    address = vatt.GetPhysicalAddress(address);
	    for (ComponentMemory m : memories) {
		if (m.Contains(address, size)) {
		    ((MCComponentMemory)m).WriteLogged(address, size, WordToBytes(value, size), 0);
		    break;
		}
	    }
	}

	@Override
	public long Write(long address, long size, byte[] data) {
	    long nwrit = 0;
	    int num;
	    changes.Add(address, size);
	    address = vatt.GetPhysicalAddress(address);
	    for (ComponentMemory m : memories) {
		if (address + size > m.BaseAddress()) {
		    if (address<m.BaseAddress()) {
			num = (int)Math.min(size-((m.BaseAddress()-address) * wordsize/wordinc), m.Size());
			nwrit+=((MCComponentMemory)m).WriteLogged(m.BaseAddress(), num, data, (int)((m.BaseAddress()-address) * wordsize/wordinc));
		    }
		    else if (address<m.BaseAddress()+m.Size()) {
			num = (int)Math.min(m.Size()-((address-m.BaseAddress()) * wordsize/wordinc), size);
			nwrit+=((MCComponentMemory)m).WriteLogged(address, num, data, 0);
		    }
		}
	    }
	    return nwrit;
	}

	/**
	 * Reports only the ranges written since the last report, instead of every component's full
	 * span as the base version does.
	 */
	@Override
	public void CommitToTarget()
	{
	    CHANGED.Originator(this);
	    SendChanges(CHANGED);
	}

	@Override
	public void Notify(Object what) {
	    MemoryEvent e = (MemoryEvent) what;
	    assert (e != null);
	    e.Memory(model);
	    // A change event from a component is answered with the tracked emulated changes, not the
	    // full memory span.
	    if (e.EventType() == MemoryEvent.EVENTS.MEMORY_CHANGED) {
		SendChanges(e);
	    }
	    else {
		DoUpdate(e);
	    }
	}
    }
    private EMUVMI EMUVM = new EMUVMI();

    /**
     * Physical view: the same access rules as the virtual view, but addresses go to the components
     * as given.
     */
    private class PMI extends MEM implements PhysicalMemory
    {
	public long ReadWord(long address) {
	    long val = 0;
	    for (ComponentMemory m : memories) {
		if (m.Contains(address, wordsize) && ((MCComponentMemory)m).Read(address, wordsize, data, 0)==wordsize) {
		    val = BytesToWord(data, wordsize);
		    break;
		}
	    }
	    return val;
	}

	public void WriteWord(long address, long value) {
	    for (ComponentMemory m : memories) {
		if (m.Contains(address, wordsize)) {
		    ((MCComponentMemory)m).Write(address, wordsize, WordToBytes(value, wordsize), 0);
		    break;
		}
	    }
	}

	public void WriteWord(long address, int size, long value) {
	    for (ComponentMemory m : memories) {
		if (m.Contains(address, size)) {
		    ((MCComponentMemory)m).Write(address, size, WordToBytes(value, size), 0);
		    break;
		}
	    }
	}

	public long Read(long address, long size, byte[] data) {
	    long nread = 0;
	    int num;
	    for (ComponentMemory m : memories) {
		if (address + size > m.BaseAddress()) {
		    if (address<m.BaseAddress()) {
			num = (int)Math.min(size-((m.BaseAddress()-address) * wordsize/wordinc), m.Size());
			nread+=((MCComponentMemory)m).Read(m.BaseAddress(), num, data, (int)((m.BaseAddress()-address) * wordsize/wordinc));
		    }
		    else if (address<m.BaseAddress()+m.Size()) {
			num = (int)Math.min(m.Size()-((address-m.BaseAddress()) * wordsize/wordinc), size);
			nread+=((MCComponentMemory)m).Read(address, num, data, 0);
		    }
		}
	    }
	    return nread;
	}

	public long Write(long address, long size, byte[] data) {
	    long nwrit = 0;
	    int num;
	    for (ComponentMemory m : memories) {
		if (address + size > m.BaseAddress()) {
		    if (address<m.BaseAddress()) {
			num = (int)Math.min(size-((m.BaseAddress()-address) * wordsize/wordinc), m.Size());
			nwrit+=((MCComponentMemory)m).Write(m.BaseAddress(), num, data, (int)((m.BaseAddress()-address) * wordsize/wordinc));
		    }
		    else if (address<m.BaseAddress()+m.Size()) {
			num = (int)Math.min(m.Size()-((address-m.BaseAddress()) * wordsize/wordinc), size);
			nwrit+=((MCComponentMemory)m).Write(address, num, data, 0);
		    }
		}
	    }
	    return nwrit;
	}

	public boolean IsValidAddress(long address) {
	    for (ComponentMemory cm : memories) {
		long base = cm.BaseAddress();
		long end = base + (cm.Size()*wordinc/wordsize) - wordinc;
		if (address >= base && address <= end) {
		    return true;
		}
	    }
	    return false;
	}

	public boolean Intersects(long address, long size) {
	    for (ComponentMemory m : memories) {
		long base = m.BaseAddress();
		if ((address < base && address + size*wordinc/wordsize > base) || 
		    (address >= base && address <= base + (m.Size()*wordinc/wordsize) - wordinc)) {
		return true;
		}
	    }
	    return false;
	}

	/**
	 * Mirrors the virtual order: physical observers first, then the ranges are rewritten in place
	 * to virtual addresses for the virtual views.
	 */
	@Override
	protected void DoUpdate(MemoryEvent e) {
	    PM.SendUpdate(e);
	    EMUPM.SendUpdate(e);
	    ConvertPhysicalAddresses(e);
	    VM.SendUpdate(e);
	    EMUVM.SendUpdate(e);
	}
    }
    private PMI PM = new PMI();

    /**
     * Emulated physical view: writes use WriteLogged and record the written ranges in physical
     * addresses.
     */
    private class EMUPMI extends PMI
    {
	protected MemoryRangeTable changes = new MemoryRangeTable(4, 4);

	@Override
	public void WriteWord(long address, long value) {
	    changes.Add(address, wordsize);
	    for (ComponentMemory m : memories) {
		if (m.Contains(address, wordsize)) {
		    ((MCComponentMemory)m).WriteLogged(address, wordsize, WordToBytes(value, wordsize), 0);
		    break;
		}
	    }
	}

	@Override
	public void WriteWord(long address, int size, long value) {
	    changes.Add(address, size);
	    for (ComponentMemory m : memories) {
		if (m.Contains(address, size)) {
		    ((MCComponentMemory)m).WriteLogged(address, size, WordToBytes(value, size), 0);
		    break;
		}
	    }
	}

	@Override
	public long Write(long address, long size, byte[] data) {
	    long nwrit = 0;
	    int num;
	    changes.Add(address, size);
	    for (ComponentMemory m : memories) {
		if (address + size > m.BaseAddress()) {
		    if (address<m.BaseAddress()) {
			num = (int)Math.min(size-((m.BaseAddress()-address) * wordsize/wordinc), m.Size());
			nwrit+=((MCComponentMemory)m).WriteLogged(m.BaseAddress(), num, data, (int)((m.BaseAddress()-address) * wordsize/wordinc));
		    }
		    else if (address<m.BaseAddress()+m.Size()) {
			num = (int)Math.min(m.Size()-((address-m.BaseAddress()) * wordsize/wordinc), size);
			nwrit+=((MCComponentMemory)m).WriteLogged(address, num, data, 0);
		    }
		}
	    }
	    return nwrit;
	}

	/**
	 * Reports the changes tracked in both emulated tables through SendChanges, which then clears
	 * them.
	 */
	@Override
	public void CommitToTarget()
	{
	    CHANGED.Originator(this);
	    SendChanges(CHANGED);
	}

	@Override
	public void Notify(Object what) {
	    MemoryEvent e = (MemoryEvent) what;
	    assert (e != null);
	    e.Memory(model);
	    if (e.EventType() == MemoryEvent.EVENTS.MEMORY_CHANGED) {
		SendChanges(e);
	    }
	    else {
		DoUpdate(e);
	    }
	}
    }
    private EMUPMI EMUPM = new EMUPMI();
    /**
     * Maps addresses between virtual and physical form. Every virtual access and every range
     * conversion depends on it.
     */
    private VATT vatt;

    /**
     * Rewrites each range's start address in place. Sizes are left as they are.
     */
    private void ConvertVirtualAddresses(MemoryEvent e)
    {
	if (e.HasAddresses()) {
	    for (MemoryRange mr : e.AffectedAddresses()) {
		mr.Address(vatt.GetPhysicalAddress(mr.Address()));
	    }
	}
    }

    private void ConvertPhysicalAddresses(MemoryEvent e)
    {
	if (e.HasAddresses()) {
	    for (MemoryRange mr : e.AffectedAddresses()) {
		mr.Address(vatt.GetVirtualAddress(mr.Address()));
	    }
	}
    }

    /**
     * Combines both change tables into one event and then empties them, so the next report covers
     * only later writes.
     */
    private void SendChanges(MemoryEvent e)
    {
	// Physical changes are loaded first and turned into virtual addresses, so the whole list can
	// be in virtual form before the virtual changes are added.
	e.Addresses(EMUPM.changes.GetCanonicalMemoryRanges());
	ConvertPhysicalAddresses(e);
	// This adds to the collection held by the event itself, so the virtual observers receive both
	// tables' ranges together.
	e.AffectedAddresses().addAll(EMUVM.changes.GetCanonicalMemoryRanges());
	VM.SendUpdate(e);
	EMUVM.SendUpdate(e);
	// The same range objects are converted back to physical addresses for the physical views, so
	// this must come after the virtual views are notified.
	ConvertVirtualAddresses(e);
	PM.SendUpdate(e);
	EMUPM.SendUpdate(e);
	// Clearing only after every view has been notified keeps the tables intact while observers are
	// still being called.
	EMUPM.changes.Clear();
	EMUVM.changes.Clear();
    }
}
