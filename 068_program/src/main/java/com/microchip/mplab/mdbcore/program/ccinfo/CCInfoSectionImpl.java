/*
 * Groups coverage entries for one section. allocateCCInfoEntry creates each entry with the
 * section's ELF machine type and appends it to the list, which the getter returns as is.
 */
package com.microchip.mplab.mdbcore.program.ccinfo;

import com.microchip.mplab.mdbcore.common.debug.interfaces.CCInfoEntry;
import com.microchip.mplab.mdbcore.common.debug.interfaces.CCInfoSection;
import com.microchip.mplab.mdbcore.objectfileparsing.MDBMagic;

import java.util.ArrayList;
import java.util.List;

public class CCInfoSectionImpl implements CCInfoSection
{
	public final List<CCInfoEntry> ccInfoEntries;   // sub-header and cc info
	private MDBMagic elfMagic = MDBMagic.Elf_Unknown;
	
	public CCInfoSectionImpl(MDBMagic magic)
	{
		this.ccInfoEntries = new ArrayList<>() ;
		this.elfMagic = magic;
	}
	
	@Override
	public List<CCInfoEntry> getCCInfoEntries() {
		return ccInfoEntries;
	}

	/**
	 * Entries stay in allocation order, so an entry's list index matches the order in which this
	 * method was called.
	 */
	public CCInfoEntryImpl allocateCCInfoEntry() {
		CCInfoEntryImpl ccInfoEntry = new CCInfoEntryImpl(elfMagic);
		this.ccInfoEntries.add(ccInfoEntry);
		return ccInfoEntry;
	}
}
