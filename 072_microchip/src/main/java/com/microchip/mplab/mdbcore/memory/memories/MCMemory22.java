/*
 * Keeps two-byte words in the inherited memory array but addresses them by byte offset, so a word
 * at address occupies indices address and address+1 with no scaling. Words are stored least
 * significant byte first, the Logged writes also record the span in changes, and block reads and
 * writes stop at the array end.
 */
package com.microchip.mplab.mdbcore.memory.memories;

import com.microchip.mplab.mdbcore.memory.MemoryModel;

public class MCMemory22 extends MCLightMemory
{
	public MCMemory22(int vsize, byte[] initval, MemoryModel model)
	{
		super(2,2,vsize,initval,model);
	}

	public boolean Contains(long address, long size)
	{
		return address >= 0 && address + size <= this.size;
	}

	public boolean Intersects(long address, long size)
	{
		return address < this.size-1;
	}

	public long ReadWord(long address)
	{
		// The high byte sits at address+1, and masking stops sign extension: 0x80 there and 0x00
		// at address read as 0x8000.
		long value = ((memory[(int)address+1]<<8)&0xff00) | (memory[(int)address]&0xff);
		return value & 0xffff;
	}

	public void WriteWord(long address, long data)
	{
		memory[(int)address] = (byte)data;
		memory[(int)address+1] = (byte)(data>>8);
	}

	public void WriteWord(long address, int size, long data)
	{
		// Fills from the highest index down: size 3 and data 0x123456 put 0x12, 0x34 and 0x56 at
		// address+2, address+1 and address.
		int pos = (size-1) << 3;
		for (--size; size >= 0; --size)
		{
			memory[(int)address+size] = (byte)(data>>pos);
			pos -= 8;
		}
	}

	public void WriteWordLogged(long address, long data)
	{
		changes.Add(address, 2);
		memory[(int)address] = (byte)data;
		memory[(int)address+1] = (byte)(data>>8);
	}

	public void WriteWordLogged(long address, int size, long data)
	{
		changes.Add(address, size);
		int pos = (size-1) << 3;
		for (--size; size >= 0; --size)
		{
			memory[(int)address+size] = (byte)(data>>pos);
			pos -= 8;
		}
	}

	public long Read(long address, long size, byte[] buffer)
	{
		int bytes;
		// Cuts the count at the array end; when address is at or past the end the count is zero or
		// negative and nothing is copied.
		if (address + size > this.size)
		{
			bytes = this.size-(int)address;
		}
		else
		{
			bytes = (int)size;
		}
		if (bytes>0)
			System.arraycopy(memory, (int)address, buffer, 0, bytes);
		return bytes;
	}

	public long Write(long address, long size, byte[] buffer)
	{
		int bytes;
		if(address + size > this.size || size > this.size)
		{
			bytes = this.size-(int)address;
		}
		else
		{
			bytes = (int)size;
		}
		if (bytes>0)
			System.arraycopy(buffer, 0, memory, (int)address, bytes);
		return bytes;
	}

	public long WriteLogged(long address, long size, byte[] buffer)
	{
		int bytes;
		if(address + size > this.size || size > this.size)
		{
			bytes = this.size-(int)address;
		}
		else
		{
			bytes = (int)size;
		}
		if (bytes>0)
		{
			System.arraycopy(buffer, 0, memory, (int)address, bytes);
			changes.Add(address, size);
		}
		return bytes;
	}
	
	public boolean IsValidAddress(long address) 
	{
		// A word needs two bytes, so the last valid start is size-2, for example 8 in a 10-byte
		// array.
		if(address >= 0 && address <= size -2)
			return true;
		else
			return false;
	}
	
}
