/*
 * Plain holder for coverage header fields that the parser fills directly through the public fields
 * and callers read back through the getters; every numeric field starts at zero.
 */
package com.microchip.mplab.mdbcore.program.ccinfo;

import com.microchip.mplab.mdbcore.common.debug.interfaces.CCInfoHdr;

public class CCInfoHdrImpl implements CCInfoHdr 
{
	final long FLAGS_CC_BIT_SET = 0x1;
	public byte size = 0;
	public int version = 0;
	public byte pointSize = 0;
	public byte unitSize = 0;
	public byte flags = 0;
	public final byte[] reserved = new byte[8];
	
	CCInfoHdrImpl() 
    {
    }
	
	@Override
	public byte getSize() {
		return size;
	}

	@Override
	public int getVersion() {
		return version;
	}

	@Override
	public byte getCoverageBitsUsed() {
		return pointSize;
	}

	@Override
	public byte getUnitSize() {
		return unitSize;
	}

	@Override
	public byte getFlags() {
		return flags;
	}

	@Override
	public byte[] getReserved() {
		return reserved;
	}

	@Override
	public long getCoverageBitSetValue() {
        // The byte is widened with sign extension, but only bit 0 survives the mask, so the result
        // is 0 or 1; for example, flags 0x03 gives 1.
        return flags & FLAGS_CC_BIT_SET;
	}
	
}
