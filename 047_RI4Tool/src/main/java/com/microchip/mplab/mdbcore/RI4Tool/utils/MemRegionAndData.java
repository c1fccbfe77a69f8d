/*
 * Pairs a memory range with a byte buffer for its contents. The buffer is either allocated zeroed
 * to fit the range or taken from the caller. DeepClone copies both the range and the buffer, so
 * the copy shares nothing mutable with the source.
 */
package com.microchip.mplab.mdbcore.RI4Tool.utils;

import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.mdbcore.RI4Tool.MemoryHandler;

import java.util.Arrays;

public class MemRegionAndData
{
	public MemoryRange range=null;
	public byte[] Buffer = null; 
	public String regionId = "";
    public boolean dataFilled = false;
    public int BytesPerAddr;
    
	/**
	 * Allocates a zeroed buffer of (End-Start+1)*BytesPerAddr bytes. For example, Start 0x100, End
	 * 0x1FF and 2 bytes per address give 512 bytes.
	 */
	public MemRegionAndData(MemoryRange memRange,int BytesPerAddr)
	{
		range=memRange;
		initNoData(memRange,BytesPerAddr);
        this.BytesPerAddr = BytesPerAddr;
	}
    
	/**
	 * Keeps the caller's array and range object as they are, without copying them.
	 */
	public MemRegionAndData(MemoryRange memRange,byte[] data, int BytesPerAddr)
	{
		range=memRange;
        this.BytesPerAddr = BytesPerAddr;
		Buffer=data;
	}
    
    public MemoryTypes.Type getMemoryTypesType()
    {
        return MemoryHandler.RI4Mem2ControllerMem(range.Type);
    }
    
	protected void initNoData(MemoryRange Reg, int BytesPerAddr)
	{
		// The passed range is replaced by a fresh copy, so later changes to the caller's range do
		// not affect this object.
		range=new MemoryRange(Reg.Start,Reg.End,Reg.Type,Reg.isExternal,Reg.isWritable,Reg.isBackup);
        int Size=(int)(Reg.End-Reg.Start+1);
        Size*=BytesPerAddr;
        Buffer=new byte[Size];
	}
	
    public MemRegionAndData DeepClone()
    {
        byte[] NewData=null;
        if(Buffer != null)
            NewData=Arrays.copyOf(Buffer, Buffer.length);
        MemoryRange MR=new MemoryRange(range.Start,range.End,range.Type,range.isExternal,range.isWritable,range.isBackup);
        MemRegionAndData MAD=new MemRegionAndData(MR,NewData,BytesPerAddr);
        // The region id is copied across, but dataFilled is not, so the clone starts with it
        // false.
        MAD.regionId=regionId;
        return MAD;
    }
}
