package com.microchip.mplab.mdbcore.memory.memories;

import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.Party;
import com.microchip.mplab.mdbcore.assemblies.PartyException;
import com.microchip.mplab.crownkingx.xRegion;
import com.microchip.mplab.mdbcore.memory.ComponentMemory;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.memory.MemoryException;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.MemoryRangeTable;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.mdbcore.memory.VirtualMemory;
import com.microchip.mplab.util.observers.Observer;
import com.microchip.mplab.util.observers.Subject;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.w3c.dom.Node;

/**
 * Links the memory object's lifetime to an Assembly. Subclasses must create 'memory' in
 * Initialize, and the getters forward to it.
 */
public abstract class MCMemoryModel implements MemoryModel, Party, Subject
{

	protected Assembly assembly;
	protected xPIC pic;
	protected MCMemory memory;

	/**
	 * Called from Engage after assembly and pic are set, so implementations may use both. It must
	 * leave memory non-null.
	 */
	protected abstract void Initialize() throws MemoryException;

	public Class Type()
	{
		return getClass();
	}

	public Collection<ComponentMemory> GetComponentMemories()
	{
		return memory.GetComponentMemories();
	}

	public VirtualMemory GetVirtualMemory()
	{
		return memory.GetVirtualMemory();
	}

	public VirtualMemory GetUnemulatedVirtualMemory()
	{
		return memory.GetUnemulatedVirtualMemory();
	}

	public PhysicalMemory GetPhysicalMemory()
	{
		return memory.GetPhysicalMemory();
	}

	public PhysicalMemory GetUnemulatedPhysicalMemory()
	{
		return memory.GetUnemulatedPhysicalMemory();
	}

	public void AddComponentMemory(long handle, int flags)
	{
		//Not implemented.
	}

	//	Load state and external memory -------------------------------------------------------------------------------

	private volatile LoadState loadState = LoadState.NOT_LOADED;

	public LoadState GetLoadState()
	{
		return loadState;
	}

	/**
	 * Models without external memory keep their device ranges.
	 */
	public boolean SupportsDynamicExternalMemory()
	{
		return false;
	}

	public boolean CanAdjustModelToFitExternalRanges(MemoryRangeTable ranges)
	{
		return false;
	}

	public void AdjustModelToFitExternalRanges(MemoryRangeTable ranges, boolean notify)
	{
	}

	//	RAM / ROM ------------------------------------------------------------------------------------------------------

	/**
	 * Whether the device regions that overlap [address, address + size words) are all RAM (and at
	 * least one does). Models of registers and stacks override this: they are RAM throughout.
	 */
	protected boolean IsRAMRange(long address, long size)
	{
		return AllRegions(address, size, true);
	}

	/**
	 * Whether the device regions that overlap the span are all mask ROM (and at least one does).
	 */
	protected boolean IsROMRange(long address, long size)
	{
		return AllRegions(address, size, false);
	}

	private boolean AllRegions(long address, long size, boolean ram)
	{
		if (pic == null || size <= 0)
			return false;
		long end = address + size * WordIncrement() / WordSize();
		boolean found = false;
		for (Node n : pic.getMainPartition().getIDOntoRegion().values())
		{
			xRegion r = new xRegion(n);
			if (r.getBeginAddr() < end && address < r.getEndAddr())
			{
				if (!(ram ? r.isRAM() : r.isROM()))
					return false;
				found = true;
			}
		}
		return found;
	}

	/**
	 * For the memory classes: whether the span of a component of model is RAM.
	 */
	static boolean IsRAM(MemoryModel model, long address, long size)
	{
		return model instanceof MCMemoryModel && ((MCMemoryModel) model).IsRAMRange(address, size);
	}

	static boolean IsROM(MemoryModel model, long address, long size)
	{
		return model instanceof MCMemoryModel && ((MCMemoryModel) model).IsROMRange(address, size);
	}

	/**
	 * A memory is RAM (ROM) when it has components and each of them is.
	 */
	static boolean AllComponents(MemoryModel model, Collection<ComponentMemory> comps, boolean ram)
	{
		if (comps == null || comps.isEmpty())
			return false;
		for (ComponentMemory c : comps)
		{
			if (!(ram ? IsRAM(model, c.BaseAddress(), c.Size()) : IsROM(model, c.BaseAddress(), c.Size())))
				return false;
		}
		return true;
	}

	//	Subject: model events (MODEL_CHANGED, CLEARED, LOADED) ---------------------------------------------------------

	private static class ModelObserver
	{
		final Observer who;
		final Object what;

		ModelObserver(Observer who, Object what)
		{
			this.who = who;
			this.what = what;
		}

		@Override
		public boolean equals(Object o)
		{
			if (!(o instanceof ModelObserver))
				return false;
			ModelObserver m = (ModelObserver) o;
			return m.who == who && (m.what == null ? what == null : m.what.equals(what));
		}

		@Override
		public int hashCode()
		{
			return System.identityHashCode(who) * 31 + (what == null ? 0 : what.hashCode());
		}
	}

	private final List<ModelObserver> modelObservers = new CopyOnWriteArrayList<>();

	/**
	 * @param what the MemoryEvent.EVENTS type the observer wants, or null for every model event
	 */
	public boolean Attach(Observer who, Object what)
	{
		ModelObserver o = new ModelObserver(who, what);
		if (modelObservers.contains(o))
			return false;
		return modelObservers.add(o);
	}

	public boolean Detach(Observer who, Object what)
	{
		return modelObservers.remove(new ModelObserver(who, what));
	}

	/**
	 * Sends a MemoryEvent about this model to the observers attached for its type; CLEARED and
	 * LOADED also set the load state.
	 */
	public void Notify(Object what)
	{
		MemoryEvent e = (MemoryEvent) what;
		if (e.Memory() == null)
			e.Memory(this);
		if (e.Originator() == null)
			e.Originator(this);
		switch (e.EventType())
		{
			case CLEARED:
				loadState = LoadState.CLEARED;
				break;
			case LOADED:
				loadState = LoadState.LOADED;
				break;
			default:
				break;
		}
		for (ModelObserver o : modelObservers)
		{
			if (o.what == null || o.what == e.EventType())
				o.who.Update(e);
		}
	}

	/**
	 * Replaces the memory object (after the model's ranges or mode changed) and tells observers.
	 */
	protected void Rebuild() throws MemoryException
	{
		MCMemory old = memory;
		Initialize();
		if (old != null && old != memory)
			old.Destroy();
		Notify(new MemoryEvent(MemoryEvent.EVENTS.MODEL_CHANGED, this, null, this));
	}

	//	Party ---------------------------------------------------------------------------------------------------------

	public void Engage(Assembly assembly) throws PartyException
	{
		// These fields must be set before Initialize runs, because Initialize may read them.
		this.assembly = assembly;
		this.pic = assembly.GetDevice();

		//initialize object
		try
		{
			Initialize();
		}
		catch (MemoryException e)
		{
			// Memory failures are wrapped so that Engage reports only PartyException.
			throw new PartyException(e);
		}
		assert memory != null;
	}

	/**
	 * Relies on Engage having created memory, since memory is used here without a null check.
	 */
	public void Dismiss()
	{
		assembly = null;
		pic = null;
		memory.Destroy();
	}
	
	/**
	 * Converts long value to array of bytes using given word size. Caller must make sure 
	 * that "data" can be fully represented by "wsize" number of bytes. That is 
	 * if wsize==2 then data must be inside [0..0xffff]. If this is not true then high bits will be lost.
	 * @param data value to convert
	 * @param wsize number of bytes in the word
	 * @return the bytes of the word, least significant first
	 */
	protected byte[] WordToBytes(long data, int wsize)
	{
		byte[] buffer = new byte[wsize];
		// pos is the bit shift for the most significant byte kept: wsize=2 gives 8, so data=0x1234
		// yields {0x34, 0x12}.
		int pos = (wsize-1) << 3;
		for (--wsize; wsize >= 0; --wsize)
		{
			buffer[wsize] = (byte)(data>>pos);
			pos -= 8;
		}
		return buffer;
	}

}
