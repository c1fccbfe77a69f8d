/*
 * Holds a block of bytes to write, its memory type and start address, with two copy methods and a
 * content comparison.
 */
package com.microchip.mplab.mdbcore.RI4Tool.utils;

import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;

import java.util.Arrays;

public class RI4MemoryWriteInfo implements Cloneable
	{
	public byte[] DataBuf;
	public RI4DataInterface.RI4MemTypes Type;
	public long StartAddress;

	public RI4MemoryWriteInfo()
		{
		}
	public RI4MemoryWriteInfo(byte[] Buf, RI4DataInterface.RI4MemTypes MemType, long StartAddr)
		{
		DataBuf = Buf;  // NOTE: does not make a copy of the Buf
		Type = MemType;
		StartAddress = StartAddr;
		}
	public RI4MemoryWriteInfo(int BufSize, RI4DataInterface.RI4MemTypes MemType, long StartAddr)
		{
		DataBuf = new byte[BufSize];
		Type = MemType;
		StartAddress = StartAddr;
		}
	/**
	 * Returns a field-by-field copy whose DataBuf is the same array as this one, so writes through
	 * either object show in both; returns null if cloning throws.
	 */
	public RI4MemoryWriteInfo DeepClone()
		{
		RI4MemoryWriteInfo RetObj = null;
		try
			{ // Object.clone() shares the DataBuf array with this object
			RetObj = (RI4MemoryWriteInfo)this.clone();
			}
		catch (CloneNotSupportedException E)
			{ // force a return of null
			}
		return RetObj;
		}
	/**
	 * Returns a copy with its own DataBuf array of the same length and contents; a null DataBuf
	 * throws.
	 */
	public RI4MemoryWriteInfo ShallowClone()
		{
		return new RI4MemoryWriteInfo(Arrays.copyOf(DataBuf, DataBuf.length), Type, StartAddress);
		}
	/**
	 * True only when buffer length, type and start address match and every byte is equal; the
	 * length check comes first so the byte loop never indexes past either array.
	 */
	public boolean Equals(RI4MemoryWriteInfo MWI)
		{
		boolean IsEqual = true;
		if (MWI.DataBuf.length == this.DataBuf.length)
			{
			if (MWI.Type == this.Type)
				{
				if (MWI.StartAddress == this.StartAddress)
					{
					int i = 0;
					while (i < this.DataBuf.length)
						{
						if (MWI.DataBuf[i] != this.DataBuf[i])
							{
							IsEqual = false;
							break;
							}
						++i;
						}
					}
				else
					{
					IsEqual = false;
					}
				}
			else
				{
				IsEqual = false;
				}
			}
		else
			{
			IsEqual = false;
			}
		return IsEqual;
		}
	} /* end class: RI4MemoryWriteInfo */
