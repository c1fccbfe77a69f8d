/*
 * Keeps four-byte words in the inherited memory array while callers address in two-byte steps, so
 * each method doubles the address into a byte offset and one word covers two address units. Words
 * are stored least significant byte first, block reads and writes count bytes and stop at the
 * array end, and the Logged writes record changes under the caller's address.
 */
package com.microchip.mplab.mdbcore.memory.memories;

import com.microchip.mplab.mdbcore.memory.MemoryModel;

public class MCMemory24 extends MCLightMemory
{
	public MCMemory24(int vsize, byte[] initval, MemoryModel model)
	{
		super(4,2,vsize,initval,model);
	}

	public boolean Contains(long address, long size)
	{
		return address >= 0 && (address<<1) + size <= this.size;
	}

	public boolean Intersects(long address, long size)
	{
		return address < ((this.size>>1)-1);
	}

	public long ReadWord(long address)
	{
		address <<= 1;
		// The top byte is shifted as an int, which can come out negative; the 0xff000000L mask on
		// the widened long keeps only bits 24 to 31, so 0x80 there with zeros below yields
		// 0x80000000 and not a negative value.
		long value = ((memory[(int)address+3]<<24)&0xff000000L) | ((memory[(int)address+2]<<16)&0xff0000) | ((memory[(int)address+1]<<8)&0xff00) | (memory[(int)address]&0xff);
		return value & 0xffffffffL;
	}

	public void WriteWord(long address, long data)
	{
		address <<= 1;
		memory[(int)address] = (byte)data;
		memory[(int)address+1] = (byte)(data>>8);
		memory[(int)address+2] = (byte)(data>>16);
		memory[(int)address+3] = (byte)(data>>24);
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
		// Logs before the shift, so changes gets the caller's address rather than the byte offset.
		changes.Add(address, 4);
		address <<= 1;
		memory[(int)address] = (byte)data;
		memory[(int)address+1] = (byte)(data>>8);
		memory[(int)address+2] = (byte)(data>>16);
		memory[(int)address+3] = (byte)(data>>24);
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
		// Only the address is scaled; size counts bytes, so address 3 and size 4 read indices 6
		// through 9.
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
			changes.Add(address>>1, size);
		}
		return bytes;
	}
	
	public boolean IsValidAddress(long address) 
	{
		// A word spans two address units, so the last one starts at (size>>1)-2: in a 16-byte
		// array that is unit 6, bytes 12 to 15.
		if(address >= 0 && address <= (size>>1)-2)
			return true;
		else
			return false;
	}
}
