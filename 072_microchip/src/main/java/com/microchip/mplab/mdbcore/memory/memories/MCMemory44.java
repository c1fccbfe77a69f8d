/*
 * Keeps four-byte words in the inherited memory array, addressed by byte offset with no scaling,
 * so a word at address spans four consecutive indices. Words are stored least significant byte
 * first, the Logged writes also record the span in changes, and block reads and writes stop at the
 * array end.
 */
package com.microchip.mplab.mdbcore.memory.memories;

import com.microchip.mplab.mdbcore.memory.MemoryModel;

public class MCMemory44 extends MCLightMemory
{
	public MCMemory44(int vsize, byte[] initval, MemoryModel model)
	{
		super(4,4,vsize,initval,model);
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
		// Each byte is masked after shifting so Java's signed bytes do not spread into higher
		// bits; the top term needs the long mask because an int shifted left by 24 may be
		// negative.
		long value = ((memory[(int)address+3]<<24)&0xff000000L) | ((memory[(int)address+2]<<16)&0xff0000) | ((memory[(int)address+1]<<8)&0xff00) | (memory[(int)address]&0xff);
		return value & 0xffffffffL;
	}

	public void WriteWord(long address, long data)
	{
		memory[(int)address] = (byte)data;
		memory[(int)address+1] = (byte)(data>>8);
		memory[(int)address+2] = (byte)(data>>16);
		memory[(int)address+3] = (byte)(data>>24);
	}

	public void WriteWord(long address, int size, long data)
	{
		// With size 3 and data 0x123456, pos starts at 16, so memory[address+2] gets 0x12, then
		// 0x34 and 0x56 go in below it.
		int pos = (size-1) << 3;
		for (--size; size >= 0; --size)
		{
			memory[(int)address+size] = (byte)(data>>pos);
			pos -= 8;
		}
	}

	public void WriteWordLogged(long address, long data)
	{
		changes.Add(address, 4);
		memory[(int)address] = (byte)data;
		memory[(int)address+1] = (byte)(data>>8);
		memory[(int)address+2] = (byte)(data>>16);
		memory[(int)address+3] = (byte)(data>>24);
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
		// Clamps the count: this.size 16, address 12 and size 8 give 4 bytes. A start at or past
		// the end gives zero or less and copies nothing.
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
		// changes is updated only when at least one byte was copied.
		if (bytes>0)
		{
			System.arraycopy(buffer, 0, memory, (int)address, bytes);
			changes.Add(address, size);
		}
		return bytes;
	}
	
	public boolean IsValidAddress(long address) 
	{
		if(address >= 0 && address <= size-2)
			return true;
		else
			return false;
	}
	
}
