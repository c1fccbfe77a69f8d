/*
 * Keeps one-byte words in the inherited memory array, addressed by byte offset, so each address is
 * one array index. Multi-byte word writes put the least significant byte at the lowest index, the
 * Logged writes also record the span in changes, and block reads and writes copy through
 * System.arraycopy and stop at the array end.
 */
package com.microchip.mplab.mdbcore.memory.memories;

import com.microchip.mplab.mdbcore.memory.MemoryModel;

public class MCMemory11 extends MCLightMemory
{
	public MCMemory11(int vsize, byte[] initval, MemoryModel model)
	{
		super(1,1,vsize,initval,model);
	}

	public boolean Contains(long address, long size)
	{
		return address >= 0 && address + size <= this.size;
	}

	public boolean Intersects(long address, long size)
	{
		return address < this.size;
	}

	public long ReadWord(long address)
	{
		// Masking with 255 undoes Java's sign extension, so a stored 0x80 reads back as 128, not
		// -128.
		return memory[(int)address] & 255;
	}

	public void WriteWord(long address, long data)
	{
		memory[(int)address] = (byte)data;
	}

	public void WriteWord(long address, int size, long data)
	{
		// Starts pos at the top byte's shift: for size 2 and data 0x1234, memory[address+1] gets
		// 0x12 with pos 8, then memory[address] gets 0x34 with pos 0.
		int pos = (size-1) << 3;
		for (--size; size >= 0; --size)
		{
			memory[(int)address+size] = (byte)(data>>pos);
			pos -= 8;
		}
	}

	public void WriteWordLogged(long address, long data)
	{
		memory[(int)address] = (byte)data;
		changes.Add(address, 1);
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
		// Clamps the count to the bytes left: this.size 10, address 8 and size 4 give bytes 2. At
		// or past the end the count is zero or negative, nothing is copied, and that count is
		// returned.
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
		if(address >= 0 && address <= size -1)
			return true;
		else
			return false;
	}
}
