/*
 * Describes one address span with its memory type and external, writable and backup flags;
 * getRangesFromRegions turns each region of a list into such a span, in list order, giving every
 * result the same type and flags.
 */
package com.microchip.mplab.mdbcore.RI4Tool.utils;

import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.usedmemoryutil.MemoryRegion;

import java.util.ArrayList;
import java.util.List;

public class MemoryRange
{
	public long Start;
	public long End;
	public RI4DataInterface.RI4MemTypes Type;
	public boolean isExternal;
	public boolean isWritable;

	public MemoryRange(long StartAddr, long EndAddr,
					   RI4DataInterface.RI4MemTypes MemType,
					   boolean external, boolean writable, boolean backup) {
		Start = StartAddr;
		End = EndAddr;
	    Type = MemType;
		isExternal = external;
		isWritable = writable;
		isBackup = backup;
	}

	/**
	 * An empty list yields an empty result; each region's start and end addresses are copied
	 * unchanged into Start and End.
	 */
	public static List<MemoryRange> getRangesFromRegions(
			List<MemoryRegion> regions, RI4DataInterface.RI4MemTypes type,
			boolean external, boolean writable, boolean backup) {

		List<MemoryRange> ranges = new ArrayList<>();
		for(MemoryRegion region : regions) {
			ranges.add(new MemoryRange(region.getAddressStart(),
					region.getAddressEnd(), type, external, writable, backup));
		}
		return ranges;
	}

	public boolean isBackup = false;
}
