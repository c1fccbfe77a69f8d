/*
 * Records one coverage range: the space it belongs to, the coverage point index it maps to, and a
 * list of start and end address pairs. Space codes 0, 1 and 0xFFFFFFFF select data, program and
 * restricted. Addresses go in through addAddressRange, which reads rangeSpace, so the space must
 * be set before any address is added.
 */
package com.microchip.mplab.mdbcore.program.ccinfo;

import com.microchip.mplab.mdbcore.common.debug.interfaces.CCInfoRange;
import com.microchip.mplab.mdbcore.objectfileparsing.MDBMagic;

import java.util.ArrayList;
import java.util.List;

import org.openide.util.Pair;

public class CCInfoRangeImpl implements CCInfoRange 
{
	public long rangeSpace;
	public long numRanges;
	public final ArrayList<Pair<Long, Long>> addressRanges; 
	private final int RANGE_SPACE_DATA = 0;
	private final int RANGE_SPACE_PROGRAM = 1;
	/**
	 * This is compared against the long rangeSpace, so the field must hold 4294967295 for the
	 * restricted test to match; a value of -1 would not match.
	 */
	private final long RANGE_SPACE_RESTRICTED = 0xFFFFFFFFL;
	private long coveragePointIndex = 0; // index into coverage points where this range maps to
	MDBMagic elfMagic = MDBMagic.Elf_Unknown;
	
	CCInfoRangeImpl( MDBMagic magic)
	{
		this.addressRanges = new ArrayList<>();
		this.elfMagic = magic;
	}
	
	CCInfoRangeImpl( MDBMagic magic, long pointIndex)
	{
		this.addressRanges = new ArrayList<>();
		this.elfMagic = magic;
		this.coveragePointIndex = pointIndex;
	}
	
	@Override
	public boolean isRangeSpaceData() {
		return this.rangeSpace == RANGE_SPACE_DATA;
	}
	
	@Override
	public boolean isRangeSpaceProgram() {
		return this.rangeSpace == RANGE_SPACE_PROGRAM;
	}
	
	@Override
	public boolean isRangeSpaceRestricted() {
		return this.rangeSpace == RANGE_SPACE_RESTRICTED;
	}

	@Override
	public long getRangeSpace() {
		return rangeSpace;
	}

	@Override
	public long getNumRanges() {
		return numRanges;
	}

	@Override
	public long getCoveragePointPosition() {
		return coveragePointIndex;
	}

	@Override
	public List<Pair<Long, Long>> getAddressRanges() {
		return addressRanges;
	}
	
	// AVR program-space addresses are halved before being stored
	public void addAddressRange(long startAddr, long endAddr)
	{
		// For AVR program ranges both ends are halved with integer division, so 0x200 and 0x3FF
		// become 0x100 and 0x1FF; any range added before rangeSpace is set to program is stored
		// unhalved.
		if ((elfMagic == MDBMagic.EM_AVR8) && (isRangeSpaceProgram()))
			addressRanges.add(Pair.of(startAddr/2, endAddr/2));
		else
			addressRanges.add(Pair.of(startAddr, endAddr));
	}
	
}
