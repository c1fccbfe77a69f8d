/*
 * Keeps two-byte words in the inherited memory array while callers address whole words, so each
 * method first doubles the address into a byte offset. Words are stored least significant byte
 * first, block reads and writes count bytes and stop at the array end, and the Logged writes
 * record changes under the caller's word address.
 */
package com.microchip.mplab.mdbcore.memory.memories;

import com.microchip.mplab.mdbcore.memory.MemoryModel;

public class MCMemory12 extends MCLightMemory
{
	public MCMemory12(int vsize, byte[] initval, MemoryModel model)
	{
		super(2,1,vsize,initval,model);
	}

	public boolean Contains(long address, long size)
	{
		// Only the start is scaled, because size counts bytes: word 3 with size 2 checks 6 + 2
		// against this.size.
		return address >= 0 && (address<<1) + size <= this.size;
	}

	public boolean Intersects(long address, long size)
	{
		return address < (this.size>>1);
	}

	public long ReadWord(long address)
	{
		address <<= 1;
		// Masks each byte so a negative stored value does not sign-extend: 0x34 at the even offset
		// and 0xFF after it read as 0xFF34.
		long value = ((memory[(int)address+1]<<8)&0xff00) | (memory[(int)address]&0xff);
		return value & 0xffff;
	}

	public void WriteWord(long address, long data)
	{
		address <<= 1;
		memory[(int)address] = (byte)data;
		memory[(int)address+1] = (byte)(data>>8);
	}

	public void WriteWord(long address, int size, long data)
	{
		address <<= 1;
		int pos = (size-1) << 3;
		for (--size; size >= 0; --size)
		{
			memory[(int)address+size] = (byte)(data>>pos);
			pos -= 8;
		}
	}

	public void WriteWordLogged(long address, long data)
	{
		// Logs before the shift, so changes receives the word address rather than the byte offset.
		changes.Add(address, 2);
		address <<= 1;
		memory[(int)address] = (byte)data;
		memory[(int)address+1] = (byte)(data>>8);
	}

	public void WriteWordLogged(long address, int size, long data)
	{
		changes.Add(address, size);
		address <<= 1;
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
		address <<= 1;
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
		address <<= 1;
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
		address <<= 1;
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
			// Shifting back gives the caller's word address, the same form WriteWordLogged logs.
			changes.Add(address>>1, size);
		}
		return bytes;
	}
	
	public boolean IsValidAddress(long address) 
	{
		// The last whole word starts at (size>>1)-1, for example word 4 in a 10-byte array.
		if(address >= 0 && address <= (size>>1) -1)
			return true;
		else
			return false;
	}
}
