/*
 * Holds one memory access: the memory kind as a Class, the start address, a byte count and the
 * buffer.
 */
package com.microchip.mplab.mdbcore.RealICETool;

public class RIDataRequest
{
	public Class MemType;
	public long StartAddr;
	public long NumBytes;
	public byte[] Buf;
	
	public RIDataRequest(Class MemType, long StartAddr, long NumBytes, byte[] Buf)
	{
		this.MemType = MemType;
		this.StartAddr = StartAddr;
		this.NumBytes = NumBytes;
		this.Buf = Buf;
	}
}
