/*
 * Pairs a fixed start address, end address and memory type with a hash. The hash is null until
 * setHash is called. The hash array is stored and returned as the same reference, not copied.
 */
package com.microchip.mplab.libs.RI4ToolsController.DataClasses;

import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;

public class TransferAndHash 
{
	private final long startAddr;
	private final long endAddr;
	private final MemoryTypes.Type memType;
	private byte[] theHash = null;
	
	public TransferAndHash( long start, long end, MemoryTypes.Type type )
	{
		this.startAddr = start;
		this.endAddr = end;
		this.memType = type;
	}

	public long getStartAddr() 
	{
		return this.startAddr;
	}

	public long getEndAddr() 
	{
		return this.endAddr;
	}

	public MemoryTypes.Type getMemType()
	{
		return this.memType;
	}

	public void setHash( byte[] hash )
	{
		this.theHash = hash;
	}

	public byte[] getHash()
	{		
		return this.theHash;
	}
}
