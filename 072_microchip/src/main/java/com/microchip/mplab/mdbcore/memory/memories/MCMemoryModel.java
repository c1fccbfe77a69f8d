package com.microchip.mplab.mdbcore.memory.memories;

import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.Party;
import com.microchip.mplab.mdbcore.assemblies.PartyException;
import com.microchip.mplab.mdbcore.memory.ComponentMemory;
import com.microchip.mplab.mdbcore.memory.MemoryException;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.mdbcore.memory.VirtualMemory;

import java.util.Collection;

/**
 * Links the memory object's lifetime to an Assembly. Subclasses must create 'memory' in
 * Initialize, and the getters forward to it.
 */
public abstract class MCMemoryModel implements MemoryModel, Party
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
