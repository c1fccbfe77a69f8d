/*
 * Describes one coverage entry: which address space it covers, where the variable holding its
 * coverage data lives, how many points it has, and at what offset in the coverage buffer they sit.
 * Ranges are created through allocateCCInfoRange, which passes the entry's ELF machine type on.
 * The variable address goes in through setCodeCoverageVariableLocation, so AVR data addresses are
 * normalised before storage.
 */
package com.microchip.mplab.mdbcore.program.ccinfo;

import com.microchip.mplab.mdbcore.common.debug.interfaces.CCInfoEntry;
import com.microchip.mplab.mdbcore.common.debug.interfaces.CCInfoRange;
import com.microchip.mplab.mdbcore.objectfileparsing.MDBMagic;

import java.util.ArrayList;
import java.util.List;

public class CCInfoEntryImpl implements CCInfoEntry 
{
	/**
	 * Bit 23, which is cleared from AVR variable addresses before they are stored.
	 */
	private final long AVR_DATA_ADDRESS_FLAG = 0x800000;
	public CCInfoEntry.eCCInfoAddressSpace addressSpace = CCInfoEntry.eCCInfoAddressSpace.ADDRESS_SPACE_UNRECOGNIZED;
	private long cc_address;  			// (byte) address of variable that holds coverage data
	public long numpoints;
	public long offset;		 			// offset into buffer containing coverage data 
	public byte[] reserved = new byte[4];
	public final List<CCInfoRange> ccInfoRanges;
	MDBMagic elfMagic = MDBMagic.Elf_Unknown;
	
	CCInfoEntryImpl( MDBMagic magic)
	{
		this.ccInfoRanges = new ArrayList<>();
		this.elfMagic = magic;
	}
	
	@Override
	public boolean isAddressSpaceData() {
		return addressSpace == CCInfoEntry.eCCInfoAddressSpace.ADDRESS_SPACE_DATA;
	}
	
	@Override
	public boolean isAddressSpaceProgram() {
		return addressSpace == CCInfoEntry.eCCInfoAddressSpace.ADDRESS_SPACE_PROGRAM;
	}

	@Override
	public eCCInfoAddressSpace getAddressSpace() {
		return addressSpace;
	}

	@Override
	public long getCCAddress() {
		return cc_address;
	}

	@Override
	public long getNumpoints() {
		return numpoints;
	}

	@Override
	public long getOffset() {
		return offset;
	}

	@Override
	public List<CCInfoRange> getCoverageRanges() {
		return ccInfoRanges;
	}

	@Override
	public byte[] getReserved() {
		return reserved;
	}
	
	
	/**
	 * The new range is appended to this entry's list and returned, so the caller can then set its
	 * space and add address pairs.
	 */
	public CCInfoRange allocateCCInfoRange(long pointIdx) {
		CCInfoRange ccInfoRange = new CCInfoRangeImpl(elfMagic,pointIdx);
		this.ccInfoRanges.add(ccInfoRange);
		return ccInfoRange;
	}
	
	public void setCodeCoverageVariableLocation(long address)
	{
		// Only for EM_AVR8 is the flag masked off, so 0x800100 becomes 0x100; every other target
		// keeps the address unchanged.
		if (elfMagic == MDBMagic.EM_AVR8)
			this.cc_address = address & ~AVR_DATA_ADDRESS_FLAG;
		else
			this.cc_address = address;
	}
	
}
